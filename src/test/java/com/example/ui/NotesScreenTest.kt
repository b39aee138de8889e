/*
 * Checks the notes tab: creating a note from the quick-add button, pinning, search that treats
 * Arabic and Persian yeh alike, showing a linked date, and delete with undo. Each test creates
 * notes whose titles contain its own tag and searches for that tag. Earlier notes are then
 * filtered out, so card counts and card order refer only to this test's notes.
 */
package com.example.ui

import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.assert
import androidx.compose.ui.test.hasTestTag
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithTag
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.example.MainActivity
import com.example.startPastOnboarding
import com.example.util.JalaliCalendar
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith

@OptIn(ExperimentalTestApi::class)
@RunWith(AndroidJUnit4::class)
class NotesScreenTest {
    @get:Rule val rule = createAndroidComposeRule<MainActivity>()
    // Each test searches for its own tag: notes of earlier tests stay.
    private val tag = "ن${System.nanoTime() % 1_000_000}"

    @Before fun openNotes() {
        rule.startPastOnboarding()
        rule.onNodeWithTag("bottom_nav_notes").performClick()
        // The search field appearing shows that the notes tab is showing.
        rule.waitUntilExactlyOneExists(hasTestTag("notes_search"))
    }

    /**
     * Opens the new-note sheet, checks its heading and saves the title; with linkTomorrow it turns
     * on the date and presses plus once, moving the date from today to tomorrow.
     */
    private fun addNote(title: String, linkTomorrow: Boolean = false) {
        rule.onNodeWithTag("quick_add_fab").performClick()
        rule.onNodeWithText("یادداشت تازه").assertExists()
        rule.onNodeWithTag("note_title_input").performTextInput(title)
        if (linkTomorrow) {
            rule.onNodeWithTag("note_date_toggle").performClick()
            rule.onNodeWithTag("note_date_day_plus").performScrollTo().performClick()
        }
        rule.onNodeWithTag("note_save").performClick()
    }

    /**
     * Replaces the whole query each call, not appending to it.
     */
    private fun search(text: String) = rule.onNodeWithTag("notes_search").performTextReplacement(text)

    @Test fun fabOpensANewNoteThatIsSaved() {
        addNote("خرید $tag")
        search(tag)
        rule.waitUntilExactlyOneExists(hasTestTag("note_card") and hasText("خرید $tag"))
    }

    @Test fun pinnedNoteLeadsTheList() {
        addNote("اول $tag")
        search("اول $tag")
        // With exactly one card visible, the single note_pin node belongs to that note.
        rule.waitUntilExactlyOneExists(hasTestTag("note_card"))
        rule.onNodeWithTag("note_pin").performClick()
        addNote("دوم $tag") // newer, but not pinned
        search(tag)
        // runCatching turns a failed order check into false, so polling continues until both cards
        // are listed and the pinned one comes first.
        rule.waitUntil {
            rule.onAllNodesWithTag("note_card").fetchSemanticsNodes().size == 2 &&
                runCatching { rule.onAllNodesWithTag("note_card")[0].assert(hasText("اول $tag")) }.isSuccess
        }
    }

    @Test fun arabicYehFindsPersianYeh() {
        addNote("ماهی $tag")
        // The query uses Arabic yeh while the stored title uses Persian yeh, so this match relies
        // on search treating them as equal.
        search("ماهي $tag")
        rule.waitUntilExactlyOneExists(hasText("ماهی $tag"))
    }

    @Test fun linkedDateIsShownOnTheNote() {
        addNote("جلسه $tag", linkTomorrow = true)
        search(tag)
        // Expected text is tomorrow's epoch day converted to Jalali and fully formatted, matched
        // as a substring of the card.
        val date = JalaliCalendar.epochDayToJalali(JalaliCalendar.todayEpochDay() + 1).formatFull()
        rule.waitUntilExactlyOneExists(hasTestTag("note_card") and hasText(date, substring = true))
    }

    @Test fun deleteThenUndoBringsTheNoteBack() {
        addNote("حذفی $tag")
        search(tag)
        rule.waitUntilExactlyOneExists(hasTestTag("note_card"))
        // Only one card is visible, so note_delete is unambiguous; the card must vanish before the
        // undo action is pressed.
        rule.onNodeWithTag("note_delete").performClick()
        rule.waitUntilDoesNotExist(hasTestTag("note_card"))
        rule.onNodeWithText("برگرداندن").performClick()
        rule.waitUntilExactlyOneExists(hasTestTag("note_card") and hasText("حذفی $tag"))
    }
}
