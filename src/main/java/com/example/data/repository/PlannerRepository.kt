/*
 * Wraps the Room DAOs of AppDatabase behind one class. Read-only Flow properties stream tasks,
 * categories, habits, routines, notes and goals to observers, while suspend methods write to them.
 * Saves follow one convention across entity types: an id of 0 inserts a new row and returns its
 * generated id, and any other id updates that row and returns it unchanged. Writes that touch
 * several tables run inside db.withTransaction, so they land together or not at all. Backup turns
 * every table into one JSON object of arrays, and restore wipes the tables and rebuilds them from
 * such an object, relinking child rows through the ids stored in it.
 */
package com.example.data.repository

import androidx.room.withTransaction
import com.example.data.local.AppDatabase
import com.example.data.local.dao.CategoryDao
import com.example.data.local.dao.GoalDao
import com.example.data.local.dao.HabitDao
import com.example.data.local.dao.HabitWithLogs
import com.example.data.local.dao.NoteDao
import com.example.data.local.dao.RoutineDao
import com.example.data.local.dao.RoutineWithDetails
import com.example.data.local.dao.TaskDao
import com.example.data.local.dao.TaskWithChecklist
import com.example.data.local.entity.CategoryEntity
import com.example.data.local.entity.ChecklistItemEntity
import com.example.data.local.entity.GoalEntity
import com.example.data.local.entity.HabitEntity
import com.example.data.local.entity.HabitLogEntity
import com.example.data.local.entity.NoteEntity
import com.example.data.local.entity.RecurrenceType
import com.example.data.local.entity.RoutineCompletionEntity
import com.example.data.local.entity.RoutineEntity
import com.example.data.local.entity.RoutineStepEntity
import com.example.data.local.entity.TaskEntity
import com.example.util.JalaliCalendar
import kotlinx.coroutines.flow.Flow
import org.json.JSONArray
import org.json.JSONObject

/**
 * Central repository for all planning data: tasks, categories, habits, routines, notes and goals.
 */
class PlannerRepository(private val db: AppDatabase) {

    /**
     * Each DAO is taken once from db at construction and shared by every method. Transactions are
     * opened on db itself, so a single withTransaction block covers calls made through any of
     * these six.
     */
    private val taskDao = db.taskDao()
    private val categoryDao = db.categoryDao()
    private val habitDao = db.habitDao()
    private val routineDao = db.routineDao()
    private val noteDao = db.noteDao()
    private val goalDao = db.goalDao()

    // --- Task flows ---
    val tasksFlow: Flow<List<TaskWithChecklist>> = taskDao.observeAllTasksWithChecklist()

    // --- Category flows ---
    val categoriesFlow: Flow<List<CategoryEntity>> = categoryDao.observeAllCategories()

    /**
     * Seeds AppDatabase.DEFAULT_CATEGORIES only when the category table has no rows at all; a
     * table holding even one user category is left as is. This check and insert are not wrapped in
     * a transaction.
     */
    suspend fun ensureDefaultCategories() {
        if (categoryDao.getAllCategoriesSync().isEmpty()) {
            categoryDao.insertCategories(AppDatabase.DEFAULT_CATEGORIES)
        }
    }

    /**
     * Self-healing pass over the stored data:
     * - guarantees default categories exist
     * - deletes tasks with a blank title and trims task titles and category names,
     *   falling back to the default category when the name is blank
     * Returns number of records repaired.
     */
    suspend fun verifyAndSelfHealDatabase(): Int {
        // Counts repairs: each default category inserted, each blank-title task deleted and each
        // task rewritten adds one. For example, an empty category table plus a task titled "  Read
        // " yields DEFAULT_CATEGORIES.size + 1.
        var fixed = 0
        // The reseed and every per-task change commit together. If any DAO call throws, the whole
        // pass rolls back and the exception leaves this method before a count is returned.
        db.withTransaction {
            if (categoryDao.getAllCategoriesSync().isEmpty()) {
                categoryDao.insertCategories(AppDatabase.DEFAULT_CATEGORIES)
                fixed += AppDatabase.DEFAULT_CATEGORIES.size
            }
            taskDao.getAllTasksSync().forEach { task ->
                val safeTitle = task.title.trim()
                // A category name that is empty after trimming is replaced by the fallback name,
                // the same one import uses for tasks and goals with a blank category.
                val safeCategory = task.categoryName.trim().ifEmpty { "شخصی" }
                // A blank title takes precedence over category repair: such a task is deleted, not
                // rewritten, and counts once even if its category was also blank.
                if (safeTitle.isEmpty()) {
                    taskDao.deleteTaskById(task.id)
                    fixed++
                } else if (safeCategory != task.categoryName || safeTitle != task.title) {
                    // Only tasks whose trimmed title or category differs from the stored value are
                    // written, so a second pass over already healed data returns 0.
                    taskDao.updateTask(task.copy(title = safeTitle, categoryName = safeCategory))
                    fixed++
                }
            }
        }
        return fixed
    }

    // --- Task commands ---
    suspend fun saveTask(task: TaskEntity, checklistTexts: List<String>? = null): Long = db.withTransaction {
        // id == 0 means a new task. On update, a null checklistTexts leaves the existing checklist
        // untouched, while an empty or all-blank list clears it. Texts are trimmed, blank ones
        // dropped, and positions follow the kept items' order, starting at 0.
        // When replacing the checklist of an existing task, carry over done flags of items with
        // matching text. This read must happen before the checklist is deleted below; if two
        // items share a trimmed text, the last one's flag wins.
        val existingDoneMap = if (task.id != 0L && checklistTexts != null) {
            // Example: stored items "Milk" (done) and " Eggs " (open), with new texts ["Eggs",
            // "Milk", "Bread"], give Eggs open at 0, Milk done at 1 and Bread open at 2. A task
            // that cannot be found gives an empty map, so every item starts open.
            taskDao.getTaskWithChecklist(task.id)?.checklist?.associate { it.text.trim() to it.isDone } ?: emptyMap()
        } else {
            emptyMap()
        }
        // Insert returns Room's generated row id, while an update keeps the caller's id; the
        // checklist rows below are keyed on whichever id results.
        val taskId = if (task.id == 0L) {
            taskDao.insertTask(task)
        } else {
            taskDao.updateTask(task)
            task.id
        }
        if (checklistTexts != null) {
            // Deleting before inserting makes the stored checklist exactly the trimmed list. Done
            // flags survive only through existingDoneMap, which was read above.
            taskDao.deleteChecklistForTask(taskId)
            taskDao.insertChecklistItems(checklistTexts.map { it.trim() }.filter { it.isNotEmpty() }.mapIndexed { index, t ->
                ChecklistItemEntity(taskId = taskId, text = t, isDone = existingDoneMap[t] ?: false, position = index)
            })
        }
        // The block's last expression becomes withTransaction's result, so callers receive the
        // task's id after the commit.
        taskId
    }

    /**
     * Returns the epoch day of the next occurrence after currentEpochDay. It returns null when
     * recurrenceType names no RecurrenceType constant, or names a constant with no rule here.
     * daysMask is read only for WEEKLY.
     */
    private fun computeNextOccurrenceEpochDay(
        currentEpochDay: Long,
        recurrenceType: String,
        daysMask: Int
    ): Long? {
        // valueOf throws on an unknown name; runCatching turns that into null, so a bad stored
        // value stops recurrence instead of crashing the caller.
        val type = runCatching { RecurrenceType.valueOf(recurrenceType) }.getOrNull() ?: return null
        return when (type) {
            RecurrenceType.DAILY -> currentEpochDay + 1
            RecurrenceType.WEEKLY -> {
                // An empty mask means plain weekly repetition: the same weekday seven days later.
                if (daysMask == 0) {
                    currentEpochDay + 7
                } else {
                    // Scans forward from the day after the current one, never the day itself. It
                    // returns the first day whose bit, 1 shl the index from
                    // dayOfWeekSaturdayFirst, is set in daysMask. Example: with bits 0 and 2 set
                    // and a current day of index 0, the next day (index 1) fails and the one after
                    // (index 2) matches, giving currentEpochDay + 2.
                    var candidate = currentEpochDay + 1
                    repeat(14) {
                        val dow = JalaliCalendar.dayOfWeekSaturdayFirst(candidate)
                        if (daysMask and (1 shl dow) != 0) return candidate
                        candidate += 1
                    }
                    // Reached only when none of the 14 scanned days produced an index whose bit is
                    // set in daysMask; it then falls back to one week later.
                    currentEpochDay + 7
                }
            }
            // Monthly recurrence steps through the Jalali calendar. The day is converted to a
            // Jalali date, one month is added there, and the result is converted back, so the gap
            // in epoch days follows Jalali month lengths rather than a fixed count.
            RecurrenceType.MONTHLY -> {
                JalaliCalendar.epochDayToJalali(currentEpochDay)
                    .plusMonths(1)
                    .toEpochDay()
            }
            else -> null
        }
    }

    /**
     * Flips the completion flag of the given task. When that completes a recurring task, it also
     * inserts the next occurrence with a fresh copy of the checklist. Returns the new task's id,
     * or null when nothing was created: when un-completing, for recurrenceType "NONE", or when no
     * next day can be computed. Un-completing only clears the flag and timestamp; an occurrence
     * created earlier stays.
     */
    suspend fun toggleTaskCompleted(taskWithChecklist: TaskWithChecklist): Long? {
        val t = taskWithChecklist.task
        val nowCompleted = !t.isCompleted
        var newRecurringTaskId: Long? = null

        db.withTransaction {
            // The stored row is overwritten from the passed snapshot t, so every column takes t's
            // values. completedAtMillis is stamped when completing and cleared when reopening.
            taskDao.updateTask(
                t.copy(
                    isCompleted = nowCompleted,
                    completedAtMillis = if (nowCompleted) System.currentTimeMillis() else null
                )
            )

            // return@withTransaction exits only the block, so the flag update above still commits
            // and newRecurringTaskId stays null.
            if (!nowCompleted || t.recurrenceType == "NONE") {
                return@withTransaction
            }

            // The next occurrence counts from the due day, or from today for a task without one.
            // So an overdue daily task due 3 days ago creates one due 2 days ago, not tomorrow.
            val baseEpochDay = t.dueEpochDay ?: JalaliCalendar.todayEpochDay()
            val nextEpochDay = computeNextOccurrenceEpochDay(baseEpochDay, t.recurrenceType, t.recurrenceDaysMask)
                ?: return@withTransaction

            // The copy keeps title, category, priority, recurrence and reminder settings. It gets
            // id 0 so Room inserts a new row, along with a new creation time and an open state.
            val nextTask = t.copy(
                id = 0,
                dueEpochDay = nextEpochDay,
                isCompleted = false,
                completedAtMillis = null,
                createdAtMillis = System.currentTimeMillis()
            )
            val insertedId = taskDao.insertTask(nextTask)
            newRecurringTaskId = insertedId

            // Checklist items come from the passed TaskWithChecklist, not from a fresh read. They
            // are recreated unticked, with positions renumbered 0, 1, 2 in the list's order
            // regardless of their stored positions.
            if (taskWithChecklist.checklist.isNotEmpty()) {
                taskDao.insertChecklistItems(
                    taskWithChecklist.checklist.mapIndexed { i, item ->
                        ChecklistItemEntity(
                            taskId = insertedId,
                            text = item.text,
                            isDone = false,
                            position = i
                        )
                    }
                )
            }
        }

        // Read after withTransaction has returned, so a non-null id refers to a committed row.
        return newRecurringTaskId
    }

    /**
     * Only dueEpochDay changes relative to the passed entity; passing null removes the due day.
     */
    suspend fun rescheduleTask(task: TaskEntity, newEpochDay: Long?) {
        taskDao.updateTask(task.copy(dueEpochDay = newEpochDay))
    }

    suspend fun deleteTask(taskId: Long) {
        taskDao.deleteTaskById(taskId)
    }

    suspend fun deleteCompletedTasks() {
        taskDao.deleteCompletedTasks()
    }

    /**
     * Writes the given value rather than flipping the stored one, so the caller passes the state
     * it wants.
     */
    suspend fun toggleChecklistItem(itemId: Long, isDone: Boolean) {
        taskDao.updateChecklistItemDone(itemId, isDone)
    }

    // --- Category commands ---
    suspend fun addCategory(name: String, colorHex: String) {
        // Duplicates are matched by exact trimmed name, case-sensitive. A new category goes last:
        // with 5 existing rows, it gets orderIndex 5.
        val trimmed = name.trim()
        if (trimmed.isEmpty()) return
        val existing = categoryDao.getAllCategoriesSync()
        if (existing.none { it.name == trimmed }) {
            categoryDao.insertCategory(
                CategoryEntity(name = trimmed, colorHex = colorHex, isDefault = false, orderIndex = existing.size)
            )
        }
    }

    /**
     * Default categories are never removed; for them the call returns silently.
     */
    suspend fun deleteCategory(category: CategoryEntity) {
        if (!category.isDefault) {
            categoryDao.deleteCategory(category)
        }
    }

    // --- Habit flows and commands ---
    val habitsFlow: Flow<List<HabitWithLogs>> = habitDao.observeHabitsWithLogs()

    /**
     * An id of 0 inserts and returns Room's new id; any other id updates that row and returns it.
     */
    suspend fun saveHabit(habit: HabitEntity): Long {
        return if (habit.id == 0L) {
            habitDao.insertHabit(habit)
        } else {
            habitDao.updateHabit(habit)
            habit.id
        }
    }

    suspend fun deleteHabit(habitId: Long) {
        habitDao.deleteHabitById(habitId)
    }

    /**
     * currentlyCompleted is the caller's view of that day: true deletes the log for that habit and
     * day, and false inserts one. So the stored state after the call is the negation of this
     * argument, not of what was stored.
     */
    suspend fun toggleHabitForDay(habitId: Long, epochDay: Long, currentlyCompleted: Boolean) {
        if (currentlyCompleted) {
            habitDao.deleteHabitLog(habitId, epochDay)
        } else {
            habitDao.insertHabitLog(HabitLogEntity(habitId = habitId, epochDay = epochDay))
        }
    }

    /**
     * Adds one DAILY habit per title not already present, with target 7 and a mask of seven set
     * bits. Matching is exact and untrimmed, and only against stored titles, so a title repeated
     * within titles is inserted once per occurrence. Blank titles are skipped.
     */
    suspend fun createStarterHabits(titles: List<String>) {
        val existing = habitDao.getAllHabitsSync().map { it.title }.toSet()
        titles.filter { it.isNotBlank() && it !in existing }.forEach { title ->
            habitDao.insertHabit(HabitEntity(title = title, frequencyType = "DAILY", targetDaysPerWeek = 7, daysMask = 0b1111111))
        }
    }

    // --- Routine flows and commands ---
    val routinesFlow: Flow<List<RoutineWithDetails>> = routineDao.observeRoutinesWithDetails()

    /**
     * Steps are always fully replaced. An empty or all-blank list removes every step of the
     * routine. Each pair is (title, duration in minutes): blank titles are dropped, the rest
     * trimmed, a duration under 1 becomes 1, and positions count only the kept steps, so
     * ["a", " ", "b"] gives positions 0 and 1.
     */
    suspend fun saveRoutine(routine: RoutineEntity, steps: List<Pair<String, Int>>): Long = db.withTransaction {
        // Same id convention as the other saves; the resolved id is what the new steps point at.
        val id = if (routine.id == 0L) {
            routineDao.insertRoutine(routine)
        } else {
            routineDao.updateRoutine(routine)
            routine.id
        }
        // Deleting first makes the replacement total: every old step row of this routine goes
        // before the kept steps are written.
        routineDao.deleteStepsForRoutine(id)
        routineDao.insertSteps(
            steps.filter { it.first.isNotBlank() }.mapIndexed { index, (title, duration) ->
                RoutineStepEntity(routineId = id, title = title.trim(), position = index, durationMinutes = duration.coerceAtLeast(1))
            }
        )
        id
    }

    suspend fun deleteRoutine(routineId: Long) {
        routineDao.deleteRoutineById(routineId)
    }

    /**
     * Completions are keyed by step and day: true removes the completion of stepId on epochDay,
     * and false inserts one. routineId is written only on insert.
     */
    suspend fun toggleRoutineStepCompletion(routineId: Long, stepId: Long, epochDay: Long, currentlyDone: Boolean) {
        if (currentlyDone) {
            routineDao.deleteCompletion(stepId, epochDay)
        } else {
            routineDao.insertCompletion(RoutineCompletionEntity(routineId = routineId, stepId = stepId, epochDay = epochDay))
        }
    }

    // --- Note flows and commands ---
    val notesFlow: Flow<List<NoteEntity>> = noteDao.observeAllNotes()

    suspend fun saveNote(note: NoteEntity): Long {
        // updatedAtMillis is restamped on every save, new or existing, while createdAtMillis is
        // kept as passed.
        val toSave = note.copy(updatedAtMillis = System.currentTimeMillis())
        return if (note.id == 0L) noteDao.insertNote(toSave) else {
            noteDao.updateNote(toSave)
            note.id
        }
    }

    suspend fun deleteNote(noteId: Long) {
        noteDao.deleteNoteById(noteId)
    }

    // --- Goal flows and commands ---
    val goalsFlow: Flow<List<GoalEntity>> = goalDao.observeAllGoals()

    suspend fun saveGoal(goal: GoalEntity): Long {
        return if (goal.id == 0L) goalDao.insertGoal(goal) else {
            goalDao.updateGoal(goal)
            goal.id
        }
    }

    suspend fun deleteGoal(goalId: Long) {
        goalDao.deleteGoalById(goalId)
    }

    // --- JSON Backup & Restore ---
    suspend fun exportBackupJson(): String {
        // Every table is read with its Sync query and written as its own array under a fixed key,
        // and importBackupJson reads the same keys back. Nullable columns are written as
        // JSONObject.NULL, so the key is always present and import's isNull check restores null.
        val root = JSONObject()
        // The app marker is the only field import checks before wiping anything; schemaVersion and
        // exportedAtMillis are written but not read back there.
        root.put("app", "JamoJoor")
        root.put("schemaVersion", 1)
        root.put("exportedAtMillis", System.currentTimeMillis())

        // 1. Tasks
        val tasksArr = JSONArray()
        taskDao.getAllTasksSync().forEach { t ->
            val obj = JSONObject()
            // Row ids are exported so import can keep them and relink child rows, such as
            // checklist items that refer to tasks by taskId.
            obj.put("id", t.id)
            obj.put("title", t.title)
            obj.put("description", t.description)
            obj.put("dueEpochDay", t.dueEpochDay ?: JSONObject.NULL)
            obj.put("startTimeMinutes", t.startTimeMinutes ?: JSONObject.NULL)
            obj.put("priority", t.priority)
            obj.put("categoryName", t.categoryName)
            obj.put("isCompleted", t.isCompleted)
            obj.put("completedAtMillis", t.completedAtMillis ?: JSONObject.NULL)
            obj.put("recurrenceType", t.recurrenceType)
            obj.put("recurrenceDaysMask", t.recurrenceDaysMask)
            obj.put("reminderEnabled", t.reminderEnabled)
            obj.put("reminderTimeMinutes", t.reminderTimeMinutes ?: JSONObject.NULL)
            obj.put("goalId", t.goalId ?: JSONObject.NULL)
            obj.put("createdAtMillis", t.createdAtMillis)
            tasksArr.put(obj)
        }
        root.put("tasks", tasksArr)

        // 2. Checklist Items
        val checkArr = JSONArray()
        taskDao.getAllChecklistSync().forEach { c ->
            val obj = JSONObject()
            obj.put("id", c.id)
            obj.put("taskId", c.taskId)
            obj.put("text", c.text)
            obj.put("isDone", c.isDone)
            obj.put("position", c.position)
            checkArr.put(obj)
        }
        root.put("checklistItems", checkArr)

        // 3. Categories
        val catArr = JSONArray()
        categoryDao.getAllCategoriesSync().forEach { c ->
            val obj = JSONObject()
            obj.put("id", c.id)
            obj.put("name", c.name)
            obj.put("colorHex", c.colorHex)
            obj.put("isDefault", c.isDefault)
            // orderIndex is stored under the key sortOrder, and import reads sortOrder back into
            // orderIndex.
            obj.put("sortOrder", c.orderIndex)
            catArr.put(obj)
        }
        root.put("categories", catArr)

        // 4. Habits
        val habitsArr = JSONArray()
        habitDao.getAllHabitsSync().forEach { h ->
            val obj = JSONObject()
            obj.put("id", h.id)
            obj.put("title", h.title)
            obj.put("description", h.description)
            obj.put("frequencyType", h.frequencyType)
            obj.put("targetDaysPerWeek", h.targetDaysPerWeek)
            obj.put("daysMask", h.daysMask)
            obj.put("reminderEnabled", h.reminderEnabled)
            obj.put("reminderTimeMinutes", h.reminderTimeMinutes ?: JSONObject.NULL)
            obj.put("colorHex", h.colorHex)
            obj.put("createdAtMillis", h.createdAtMillis)
            habitsArr.put(obj)
        }
        root.put("habits", habitsArr)

        // 5. Habit Logs
        val hLogsArr = JSONArray()
        habitDao.getAllHabitLogsSync().forEach { l ->
            val obj = JSONObject()
            obj.put("id", l.id)
            obj.put("habitId", l.habitId)
            obj.put("epochDay", l.epochDay)
            obj.put("completedAtMillis", l.completedAtMillis)
            hLogsArr.put(obj)
        }
        root.put("habitLogs", hLogsArr)

        // 6. Routines
        val routinesArr = JSONArray()
        routineDao.getAllRoutinesSync().forEach { r ->
            val obj = JSONObject()
            obj.put("id", r.id)
            obj.put("title", r.title)
            obj.put("routineType", r.routineType)
            obj.put("daysMask", r.daysMask)
            obj.put("reminderEnabled", r.reminderEnabled)
            obj.put("reminderTimeMinutes", r.reminderTimeMinutes ?: JSONObject.NULL)
            obj.put("createdAtMillis", r.createdAtMillis)
            routinesArr.put(obj)
        }
        root.put("routines", routinesArr)

        // 7. Routine Steps
        val stepsArr = JSONArray()
        routineDao.getAllStepsSync().forEach { s ->
            val obj = JSONObject()
            obj.put("id", s.id)
            obj.put("routineId", s.routineId)
            obj.put("title", s.title)
            obj.put("position", s.position)
            obj.put("durationMinutes", s.durationMinutes)
            stepsArr.put(obj)
        }
        root.put("routineSteps", stepsArr)

        // 8. Routine Completions
        val compArr = JSONArray()
        routineDao.getAllCompletionsSync().forEach { c ->
            val obj = JSONObject()
            obj.put("id", c.id)
            obj.put("routineId", c.routineId)
            obj.put("stepId", c.stepId)
            obj.put("epochDay", c.epochDay)
            obj.put("completedAtMillis", c.completedAtMillis)
            compArr.put(obj)
        }
        root.put("routineCompletions", compArr)

        // 9. Notes
        val notesArr = JSONArray()
        noteDao.getAllNotesSync().forEach { n ->
            val obj = JSONObject()
            obj.put("id", n.id)
            obj.put("title", n.title)
            obj.put("content", n.content)
            obj.put("epochDay", n.epochDay ?: JSONObject.NULL)
            obj.put("isPinned", n.isPinned)
            obj.put("createdAtMillis", n.createdAtMillis)
            obj.put("updatedAtMillis", n.updatedAtMillis)
            notesArr.put(obj)
        }
        root.put("notes", notesArr)

        // 10. Goals
        val goalsArr = JSONArray()
        goalDao.getAllGoalsSync().forEach { g ->
            val obj = JSONObject()
            obj.put("id", g.id)
            obj.put("title", g.title)
            obj.put("description", g.description)
            obj.put("targetEpochDay", g.targetEpochDay ?: JSONObject.NULL)
            obj.put("categoryName", g.categoryName)
            obj.put("isCompleted", g.isCompleted)
            obj.put("createdAtMillis", g.createdAtMillis)
            goalsArr.put(obj)
        }
        root.put("goals", goalsArr)

        // Indented with two spaces per level.
        return root.toString(2)
    }

    /**
     * Replaces all stored data with the contents of a backup made by exportBackupJson. Every
     * failure, whether blank text, unparsable JSON, a wrong app marker or any error while writing,
     * comes back as Result.failure instead of a thrown exception. The success value counts
     * imported tasks, habits, routines, notes and goals. Categories, checklist items, habit logs,
     * steps and completions are written but not counted.
     */
    suspend fun importBackupJson(jsonString: String): Result<Int> = runCatching {
        val trimmed = jsonString.trim()
        // Blank input and a missing or different app marker are rejected before any delete runs,
        // so stored data stays as it was.
        if (trimmed.isEmpty()) throw IllegalArgumentException("متن پشتیبان خالی است.")
        val root = JSONObject(trimmed)
        if (root.optString("app") != "JamoJoor") {
            throw IllegalArgumentException("فرمت فایل پشتیبان معتبر نیست.")
        }

        var importedItemsCount = 0

        // Deletes and inserts share one transaction. An exception anywhere, such as getLong on a
        // non-numeric epochDay, rolls the deletes back and leaves the previous data in place.
        db.withTransaction {
            // Clear existing data before restoring
            taskDao.deleteAllTasks()
            habitDao.deleteAllHabits()
            routineDao.deleteAllRoutines()
            noteDao.deleteAllNotes()
            goalDao.deleteAllGoals()
            categoryDao.deleteAllCategories()

            // 1. Categories
            val catArr = root.optJSONArray("categories")
            val categories = mutableListOf<CategoryEntity>()
            // Rows with a blank name are dropped, and a missing sortOrder falls back to the row's
            // array position.
            if (catArr != null && catArr.length() > 0) {
                for (i in 0 until catArr.length()) {
                    val obj = catArr.optJSONObject(i) ?: continue
                    val name = obj.optString("name", "").trim()
                    if (name.isNotEmpty()) {
                        categories += CategoryEntity(
                            id = obj.optLong("id", 0L),
                            name = name,
                            colorHex = obj.optString("colorHex", "#5C8788"),
                            isDefault = obj.optBoolean("isDefault", false),
                            orderIndex = obj.optInt("sortOrder", i)
                        )
                    }
                }
            }
            // If the backup has no usable category, defaults are inserted, so an import never
            // leaves the category table empty.
            if (categories.isNotEmpty()) {
                categoryDao.insertCategories(categories)
            } else {
                categoryDao.insertCategories(AppDatabase.DEFAULT_CATEGORIES)
            }

            // 2. Tasks & Checklist Items
            val taskIdsSet = mutableSetOf<Long>()
            val tasksArr = root.optJSONArray("tasks")
            if (tasksArr != null) {
                for (i in 0 until tasksArr.length()) {
                    val obj = tasksArr.optJSONObject(i) ?: continue
                    val title = obj.optString("title", "").trim()
                    if (title.isEmpty()) continue

                    // The backup id is passed to the insert. A missing id reads as 0, and in that
                    // case the inserted row's generated id is recorded instead.
                    val tId = obj.optLong("id", 0L)
                    val entity = TaskEntity(
                        id = tId,
                        title = title,
                        description = obj.optString("description", ""),
                        dueEpochDay = if (obj.isNull("dueEpochDay")) null else obj.optLong("dueEpochDay"),
                        startTimeMinutes = if (obj.isNull("startTimeMinutes")) null else obj.optInt("startTimeMinutes"),
                        priority = obj.optString("priority", "NORMAL"),
                        categoryName = obj.optString("categoryName", "شخصی").ifBlank { "شخصی" },
                        isCompleted = obj.optBoolean("isCompleted", false),
                        completedAtMillis = if (obj.isNull("completedAtMillis")) null else obj.optLong("completedAtMillis"),
                        recurrenceType = obj.optString("recurrenceType", "NONE"),
                        recurrenceDaysMask = obj.optInt("recurrenceDaysMask", 0b1111111),
                        reminderEnabled = obj.optBoolean("reminderEnabled", false),
                        reminderTimeMinutes = if (obj.isNull("reminderTimeMinutes")) null else obj.optInt("reminderTimeMinutes"),
                        goalId = if (obj.isNull("goalId")) null else obj.optLong("goalId"),
                        createdAtMillis = obj.optLong("createdAtMillis", System.currentTimeMillis())
                    )
                    val insertedId = taskDao.insertTask(entity)
                    // taskIdsSet holds the ids that checklist items may point at; only tasks that
                    // passed the blank-title check are in it.
                    taskIdsSet += if (tId != 0L) tId else insertedId
                    importedItemsCount++
                }
            }

            val checkArr = root.optJSONArray("checklistItems")
            if (checkArr != null) {
                val checkItems = mutableListOf<ChecklistItemEntity>()
                for (i in 0 until checkArr.length()) {
                    val obj = checkArr.optJSONObject(i) ?: continue
                    // The default of -1 keeps an item without taskId from matching any recorded
                    // task. Items whose task was skipped or absent are dropped, as are items with
                    // blank text.
                    val tId = obj.optLong("taskId", -1L)
                    val cText = obj.optString("text", "").trim()
                    if (tId in taskIdsSet && cText.isNotEmpty()) {
                        checkItems += ChecklistItemEntity(
                            id = obj.optLong("id", 0L),
                            taskId = tId,
                            text = cText,
                            isDone = obj.optBoolean("isDone", false),
                            position = obj.optInt("position", i)
                        )
                    }
                }
                if (checkItems.isNotEmpty()) {
                    taskDao.insertChecklistItems(checkItems)
                }
            }

            // 3. Habits & Logs
            val habitIdsSet = mutableSetOf<Long>()
            val habitsArr = root.optJSONArray("habits")
            if (habitsArr != null) {
                for (i in 0 until habitsArr.length()) {
                    val obj = habitsArr.optJSONObject(i) ?: continue
                    val title = obj.optString("title", "").trim()
                    if (title.isEmpty()) continue

                    val hId = obj.optLong("id", 0L)
                    // targetDaysPerWeek is clamped to 1..7: a stored 0 becomes 1 and a stored 9
                    // becomes 7.
                    val habitEntity = HabitEntity(
                        id = hId,
                        title = title,
                        description = obj.optString("description", ""),
                        frequencyType = obj.optString("frequencyType", "DAILY"),
                        targetDaysPerWeek = obj.optInt("targetDaysPerWeek", 7).coerceIn(1, 7),
                        daysMask = obj.optInt("daysMask", 0b1111111),
                        reminderEnabled = obj.optBoolean("reminderEnabled", false),
                        reminderTimeMinutes = if (obj.isNull("reminderTimeMinutes")) null else obj.optInt("reminderTimeMinutes"),
                        colorHex = obj.optString("colorHex", "#5C8788"),
                        createdAtMillis = obj.optLong("createdAtMillis", System.currentTimeMillis())
                    )
                    val insertedId = habitDao.insertHabit(habitEntity)
                    habitIdsSet += if (hId != 0L) hId else insertedId
                    importedItemsCount++
                }
            }

            val hLogsArr = root.optJSONArray("habitLogs")
            if (hLogsArr != null) {
                for (i in 0 until hLogsArr.length()) {
                    val obj = hLogsArr.optJSONObject(i) ?: continue
                    val hId = obj.optLong("habitId", -1L)
                    // A log needs a habit recorded in habitIdsSet and an epochDay key. Each log is
                    // inserted on its own rather than in a batch.
                    if (hId in habitIdsSet && obj.has("epochDay")) {
                        habitDao.insertHabitLog(
                            HabitLogEntity(
                                id = obj.optLong("id", 0L),
                                habitId = hId,
                                epochDay = obj.getLong("epochDay"),
                                completedAtMillis = obj.optLong("completedAtMillis", System.currentTimeMillis())
                            )
                        )
                    }
                }
            }

            // 4. Routines, Steps & Completions
            val routineIdsSet = mutableSetOf<Long>()
            val routinesArr = root.optJSONArray("routines")
            if (routinesArr != null) {
                for (i in 0 until routinesArr.length()) {
                    val obj = routinesArr.optJSONObject(i) ?: continue
                    val title = obj.optString("title", "").trim()
                    if (title.isEmpty()) continue

                    val rId = obj.optLong("id", 0L)
                    val rEntity = RoutineEntity(
                        id = rId,
                        title = title,
                        routineType = obj.optString("routineType", "MORNING"),
                        daysMask = obj.optInt("daysMask", 0b1111111),
                        reminderEnabled = obj.optBoolean("reminderEnabled", false),
                        reminderTimeMinutes = if (obj.isNull("reminderTimeMinutes")) null else obj.optInt("reminderTimeMinutes"),
                        createdAtMillis = obj.optLong("createdAtMillis", System.currentTimeMillis())
                    )
                    val insertedId = routineDao.insertRoutine(rEntity)
                    routineIdsSet += if (rId != 0L) rId else insertedId
                    importedItemsCount++
                }
            }

            val stepsArr = root.optJSONArray("routineSteps")
            // Only steps with a nonzero backup id enter stepIdsSet, so completions can link only
            // to those. A step without an id is still inserted.
            val stepIdsSet = mutableSetOf<Long>()
            if (stepsArr != null) {
                val steps = mutableListOf<RoutineStepEntity>()
                for (i in 0 until stepsArr.length()) {
                    val obj = stepsArr.optJSONObject(i) ?: continue
                    val rId = obj.optLong("routineId", -1L)
                    val sTitle = obj.optString("title", "").trim()
                    val sId = obj.optLong("id", 0L)
                    if (rId in routineIdsSet && sTitle.isNotEmpty()) {
                        if (sId != 0L) stepIdsSet.add(sId)
                        // durationMinutes defaults to 5 and is raised to at least 1, matching the
                        // minimum saveRoutine applies.
                        steps += RoutineStepEntity(
                            id = sId,
                            routineId = rId,
                            title = sTitle,
                            position = obj.optInt("position", i),
                            durationMinutes = obj.optInt("durationMinutes", 5).coerceAtLeast(1)
                        )
                    }
                }
                if (steps.isNotEmpty()) {
                    routineDao.insertSteps(steps)
                }
            }

            val compArr = root.optJSONArray("routineCompletions")
            if (compArr != null) {
                for (i in 0 until compArr.length()) {
                    val obj = compArr.optJSONObject(i) ?: continue
                    val rId = obj.optLong("routineId", -1L)
                    val sId = obj.optLong("stepId", -1L)
                    // A completion must name both a restored routine and a recorded step and carry
                    // epochDay; otherwise it is skipped.
                    if (rId in routineIdsSet && sId in stepIdsSet && obj.has("epochDay")) {
                        routineDao.insertCompletion(
                            RoutineCompletionEntity(
                                id = obj.optLong("id", 0L),
                                routineId = rId,
                                stepId = sId,
                                epochDay = obj.getLong("epochDay"),
                                completedAtMillis = obj.optLong("completedAtMillis", System.currentTimeMillis())
                            )
                        )
                    }
                }
            }

            // 5. Notes
            val notesArr = root.optJSONArray("notes")
            if (notesArr != null) {
                for (i in 0 until notesArr.length()) {
                    val obj = notesArr.optJSONObject(i) ?: continue
                    val title = obj.optString("title", "").trim()
                    val content = obj.optString("content", "").trim()
                    // A note is kept when either its title or its content is non-blank. Both are
                    // stored trimmed, unlike task and habit descriptions, which are taken as is.
                    if (title.isNotEmpty() || content.isNotEmpty()) {
                        noteDao.insertNote(
                            NoteEntity(
                                id = obj.optLong("id", 0L),
                                title = title,
                                content = content,
                                epochDay = if (obj.isNull("epochDay")) null else obj.optLong("epochDay"),
                                isPinned = obj.optBoolean("isPinned", false),
                                createdAtMillis = obj.optLong("createdAtMillis", System.currentTimeMillis()),
                                updatedAtMillis = obj.optLong("updatedAtMillis", System.currentTimeMillis())
                            )
                        )
                        importedItemsCount++
                    }
                }
            }

            // 6. Goals
            val goalsArr = root.optJSONArray("goals")
            if (goalsArr != null) {
                for (i in 0 until goalsArr.length()) {
                    val obj = goalsArr.optJSONObject(i) ?: continue
                    val title = obj.optString("title", "").trim()
                    // Goals without a title are skipped, and a blank category gets the same
                    // fallback name as tasks.
                    if (title.isNotEmpty()) {
                        goalDao.insertGoal(
                            GoalEntity(
                                id = obj.optLong("id", 0L),
                                title = title,
                                description = obj.optString("description", ""),
                                targetEpochDay = if (obj.isNull("targetEpochDay")) null else obj.optLong("targetEpochDay"),
                                categoryName = obj.optString("categoryName", "شخصی").ifBlank { "شخصی" },
                                isCompleted = obj.optBoolean("isCompleted", false),
                                createdAtMillis = obj.optLong("createdAtMillis", System.currentTimeMillis())
                            )
                        )
                        importedItemsCount++
                    }
                }
            }
        }

        // runCatching wraps this value in Result.success once the transaction has committed.
        importedItemsCount
    }
}
