package com.example.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.safeDrawingPadding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.FilterChip
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Surface
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.example.R
import com.example.ui.theme.AppThemeMode

private val INTEREST_OPTIONS = listOf("کار و شغل", "درس و یادگیری", "سلامت و ورزش", "خانه و خانواده", "مدیریت مالی", "رشد فردی")
private val STARTER_HABIT_OPTIONS = listOf("نوشیدن آب کافی", "۱۰ دقیقه پیاده‌روی", "مطالعه ۱۰ صفحه", "مدیتیشن کوتاه", "خواب به‌موقع")
private const val STEP_COUNT = 5

/** Steps: 0 theme, 1 name, 2 interests, 3 starter habits, 4 daily planning reminder. */
@OptIn(ExperimentalLayoutApi::class)
@Composable
fun OnboardingScreen(
    currentTheme: AppThemeMode,
    onThemeChange: (AppThemeMode) -> Unit,
    onComplete: (AppThemeMode, String, Set<String>, List<String>, Boolean) -> Unit,
    onSkip: () -> Unit
) {
    var step by rememberSaveable { mutableIntStateOf(0) }
    var name by rememberSaveable { mutableStateOf("") }
    var interests by rememberSaveable { mutableStateOf(listOf<String>()) }
    var habits by rememberSaveable { mutableStateOf(listOf<String>()) }
    var reminderOn by rememberSaveable { mutableStateOf(false) }

    Surface(modifier = Modifier.fillMaxSize().testTag("onboarding_screen")) {
        Column(
            modifier = Modifier.safeDrawingPadding().padding(20.dp).widthIn(max = 720.dp),
            verticalArrangement = Arrangement.spacedBy(14.dp)
        ) {
            LinearProgressIndicator(progress = { (step + 1f) / STEP_COUNT }, modifier = Modifier.fillMaxWidth())
            Column(
                modifier = Modifier.weight(1f).verticalScroll(rememberScrollState()),
                verticalArrangement = Arrangement.spacedBy(12.dp)
            ) {
                val (title, hint) = when (step) {
                    0 -> "به جمع‌وجور خوش آمدی" to "ظاهر برنامه را انتخاب کن؛ همین حالا اعمال می‌شود."
                    1 -> "چه صدایت کنیم؟" to "نامت فقط روی همین گوشی می‌ماند."
                    2 -> "به چه چیزهایی اهمیت می‌دهی؟" to "هر چند مورد که خواستی انتخاب کن."
                    3 -> "با چند عادت روزانه شروع کن" to "عادت‌های انتخاب‌شده به بخش عادت‌ها اضافه می‌شوند."
                    else -> "یادآور برنامه‌ریزی روزانه" to "هر روز صبح یادت می‌اندازیم کارهای امروز را مرور کنی."
                }
                Text(title, style = MaterialTheme.typography.headlineSmall, fontWeight = FontWeight.Bold)
                Text(hint, style = MaterialTheme.typography.bodyMedium, color = MaterialTheme.colorScheme.onSurfaceVariant)
                when (step) {
                    0 -> FlowRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                        AppThemeMode.entries.forEach { mode ->
                            FilterChip(
                                selected = currentTheme == mode,
                                onClick = { onThemeChange(mode) },
                                label = { Text(mode.persianLabel) },
                                modifier = Modifier.testTag("onboarding_theme_${mode.name}")
                            )
                        }
                    }
                    1 -> OutlinedTextField(
                        value = name,
                        onValueChange = { name = it },
                        label = { Text("نام") },
                        singleLine = true,
                        modifier = Modifier.fillMaxWidth().testTag("onboarding_name")
                    )
                    2, 3 -> {
                        val options = if (step == 2) INTEREST_OPTIONS else STARTER_HABIT_OPTIONS
                        val chosen = if (step == 2) interests else habits
                        FlowRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                            options.forEach { option ->
                                FilterChip(
                                    selected = option in chosen,
                                    onClick = {
                                        val next = if (option in chosen) chosen - option else chosen + option
                                        if (step == 2) interests = next else habits = next
                                    },
                                    label = { Text(option) }
                                )
                            }
                        }
                    }
                    else -> Row(verticalAlignment = Alignment.CenterVertically) {
                        Text("یادآور روزانه روشن باشد", modifier = Modifier.weight(1f))
                        Switch(checked = reminderOn, onCheckedChange = { reminderOn = it }, modifier = Modifier.testTag("onboarding_reminder_switch"))
                    }
                }
            }
            Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween) {
                TextButton(onClick = onSkip, modifier = Modifier.testTag("onboarding_skip")) {
                    Text(stringResource(R.string.onboarding_skip))
                }
                if (step < STEP_COUNT - 1) {
                    Button(onClick = { step++ }, modifier = Modifier.testTag("onboarding_next")) {
                        Text(stringResource(R.string.onboarding_next))
                    }
                } else {
                    Button(
                        onClick = {
                            // Habits keep the order they are listed in, not the order they were tapped.
                            onComplete(currentTheme, name.trim(), interests.toSet(), STARTER_HABIT_OPTIONS.filter { it in habits }, reminderOn)
                        },
                        modifier = Modifier.testTag("onboarding_start")
                    ) {
                        Text(stringResource(R.string.onboarding_start))
                    }
                }
            }
        }
    }
}
