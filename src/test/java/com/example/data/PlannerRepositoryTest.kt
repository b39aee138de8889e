/*
 * Exercises PlannerRepository against the app's real Room database, which all tests share. Each
 * test names its rows with a random UUID suffix and finds them by that name. The tests cover
 * checklist edits, recurring tasks, backup export and import, self-repair, and deletes that remove
 * child rows. Backup JSON doubles as a way to inspect tables that have no flow of their own.
 */
package com.example.data

import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.example.JamoJoorApplication
import com.example.data.local.entity.GoalEntity
import com.example.data.local.entity.HabitEntity
import com.example.data.local.entity.NoteEntity
import com.example.data.local.entity.RoutineEntity
import com.example.data.local.entity.TaskEntity
import com.example.util.JalaliCalendar
import java.util.UUID
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith

/** PlannerRepository on the app's real Room database. */
@RunWith(AndroidJUnit4::class)
class PlannerRepositoryTest {
    private val repo = ApplicationProvider.getApplicationContext<JamoJoorApplication>().repository
    private fun unique(name: String) = "$name-${UUID.randomUUID()}"
    private suspend fun task(title: String) = repo.tasksFlow.first().single { it.task.title == title }
    /**
     * JSONArray offers no list of objects, so this maps each index to its object.
     */
    private fun JSONArray.objects() = (0 until length()).map { getJSONObject(it) }
    /**
     * Two exports differ only in exportedAtMillis, so that key is dropped before comparing.
     */
    private fun withoutTime(json: String) = JSONObject(json).apply { remove("exportedAtMillis") }.toString()

    @Test
    fun taskChecklistRoundTripsAndAnEditKeepsDoneFlags() = runBlocking {
        val title = unique("task")
        // " a " is trimmed and the blank "  " is dropped, so the saved checklist is a, b.
        val id = repo.saveTask(TaskEntity(title = title), listOf(" a ", "  ", "b"))
        val saved = task(title)
        assertEquals(listOf("a", "b"), saved.checklist.sortedBy { it.position }.map { it.text })
        repo.toggleChecklistItem(saved.checklist.single { it.text == "a" }.id, true)

        // On edit, "a " trims to "a" and keeps its done flag. Positions are renumbered 0..2 in the
        // new order, and the new item "c" starts undone.
        repo.saveTask(saved.task.copy(id = id), listOf("b", "a ", "c"))
        val edited = task(title).checklist.sortedBy { it.position }
        assertEquals(listOf("b" to false, "a" to true, "c" to false), edited.map { it.text to it.isDone })
        assertEquals(listOf(0, 1, 2), edited.map { it.position })
    }

    @Test
    fun completingWeeklyTaskWithDayMaskSpawnsNextOnTheMaskedDay() = runBlocking {
        // floorMod(20005, 7) = 6, so day 20000 is a Friday and saturday is 19994. The mask 1 shl 3
        // allows only Tuesday, which is 19997.
        val saturday = 20_000L.let { it - JalaliCalendar.dayOfWeekSaturdayFirst(it) }
        val title = unique("weekly")
        repo.saveTask(
            TaskEntity(title = title, dueEpochDay = saturday, recurrenceType = "WEEKLY", recurrenceDaysMask = 1 shl 3),
            listOf("step")
        )
        val original = task(title)
        // The step is ticked first so the test can check that the next occurrence starts with it
        // unticked.
        repo.toggleChecklistItem(original.checklist.single().id, true)
        // Completing the task returns the id of the next occurrence it creates.
        val newId = repo.toggleTaskCompleted(task(title))

        val next = repo.tasksFlow.first().single { it.task.id == newId }
        assertEquals(saturday + 3, next.task.dueEpochDay)
        assertFalse(next.task.isCompleted)
        assertEquals(listOf("step" to false), next.checklist.map { it.text to it.isDone })
        // The original row stays completed alongside the new one.
        assertTrue(repo.tasksFlow.first().single { it.task.id == original.task.id }.task.isCompleted)
    }

    @Test
    fun importRestoresEveryTableAndRefusesForeignOrEmptyText() = runBlocking {
        val taskId = repo.saveTask(TaskEntity(title = unique("backup")), listOf("x"))
        val habitId = repo.saveHabit(HabitEntity(title = unique("habit")))
        repo.toggleHabitForDay(habitId, 20_000L, currentlyCompleted = false)
        val routineId = repo.saveRoutine(RoutineEntity(title = unique("routine")), listOf("s" to 5))
        val stepId = repo.routinesFlow.first().single { it.routine.id == routineId }.steps.single().id
        repo.toggleRoutineStepCompletion(routineId, stepId, 20_000L, currentlyDone = false)
        val noteId = repo.saveNote(NoteEntity(title = unique("note"), epochDay = 20_000L))
        repo.addCategory(unique("cat"), "#123456")
        repo.saveGoal(GoalEntity(title = unique("goal"), targetEpochDay = 20_000L))
        // The snapshot is taken after a row has been written to each table, including a habit log
        // and a routine step completion.
        val backup = repo.exportBackupJson()

        // These changes after the snapshot (one added task, one deleted note, one deleted task)
        // must all be undone by the import.
        repo.saveTask(TaskEntity(title = unique("later")), listOf("y"))
        repo.deleteNote(noteId)
        repo.deleteTask(taskId)
        assertTrue(repo.importBackupJson(backup).isSuccess)
        // Apart from the time stamp, the export after the import must equal the snapshot, so the
        // task added later must be gone.
        assertEquals(withoutTime(backup), withoutTime(repo.exportBackupJson()))

        // Blank text and JSON naming another app must both fail.
        assertTrue(repo.importBackupJson("   ").isFailure)
        assertTrue(repo.importBackupJson("""{"app":"OtherApp","tasks":[]}""").isFailure)
        // The failed imports must leave the database as the good import left it.
        assertEquals(withoutTime(backup), withoutTime(repo.exportBackupJson()))
    }

    @Test
    fun selfHealRepairsAndCounts() = runBlocking {
        // The first call repairs whatever other tests left behind, so the count below reflects
        // only the two rows added here.
        repo.verifyAndSelfHealDatabase()
        val title = unique("heal")
        // One task has a blank title. The other has a padded title and a blank category.
        repo.saveTask(TaskEntity(title = "   "))
        repo.saveTask(TaskEntity(title = "  $title ", categoryName = " "))

        assertEquals(2, repo.verifyAndSelfHealDatabase())
        val tasks = repo.tasksFlow.first().map { it.task }
        assertTrue(tasks.none { it.title.isBlank() })
        // The padded title is trimmed and the blank category becomes "شخصی".
        assertEquals("شخصی", tasks.single { it.title == title }.categoryName)
        val names = repo.categoriesFlow.first().map { it.name }
        // The categories must not contain duplicate names.
        assertEquals(names.distinct(), names)
    }

    @Test
    fun deletingParentsRemovesTheirChildren() = runBlocking {
        val taskId = repo.saveTask(TaskEntity(title = unique("parent")), listOf("c"))
        val habitId = repo.saveHabit(HabitEntity(title = unique("habit")))
        repo.toggleHabitForDay(habitId, 20_000L, currentlyCompleted = false)
        // " s1 " is trimmed and the blank step is dropped. The asserted durations show 0 minutes
        // stored as 1, while 3 is kept.
        val routineId = repo.saveRoutine(RoutineEntity(title = unique("routine")), listOf(" s1 " to 0, " " to 5, "s2" to 3))
        val steps = repo.routinesFlow.first().single { it.routine.id == routineId }.steps.sortedBy { it.position }
        assertEquals(listOf("s1" to 1, "s2" to 3), steps.map { it.title to it.durationMinutes })
        repo.toggleRoutineStepCompletion(routineId, steps.first().id, 20_000L, currentlyDone = false)

        repo.deleteTask(taskId)
        repo.deleteHabit(habitId)
        repo.deleteRoutine(routineId)
        // Children have no flow of their own, so the backup JSON is read to check that no
        // checklist item, habit log, routine step or routine completion still points at a deleted
        // parent.
        val json = JSONObject(repo.exportBackupJson())
        assertTrue(json.getJSONArray("checklistItems").objects().none { it.getLong("taskId") == taskId })
        assertTrue(json.getJSONArray("habitLogs").objects().none { it.getLong("habitId") == habitId })
        listOf("routineSteps", "routineCompletions").forEach { key ->
            assertTrue(json.getJSONArray(key).objects().none { it.getLong("routineId") == routineId })
        }
    }
}
