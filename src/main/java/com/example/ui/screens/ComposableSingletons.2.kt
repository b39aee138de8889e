package com.example.ui.screens

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Add
import androidx.compose.material.icons.outlined.ArrowDownward
import androidx.compose.material.icons.outlined.ArrowUpward
import androidx.compose.material.icons.outlined.Close
import androidx.compose.material.icons.outlined.DeleteOutline
import androidx.compose.material.icons.outlined.Edit
import androidx.compose.material.icons.outlined.NotificationsActive
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.example.ui.components.JamoJoorCard

/**
 * Each lambda is a val in an object, so every caller gets the same instance on every
 * recomposition. Compose can then treat these content parameters as unchanged.
 */
internal object ComposableSingletons {
    internal object HabitsAndRoutinesScreenKt {
        internal val cardContent: @Composable ColumnScope.() -> Unit = {
            Text("قرار نیست هر روز عالی باشه؛ مهم اینه که دوباره شروع کنی.", fontWeight = FontWeight.Bold, style = MaterialTheme.typography.titleSmall)
            Spacer(modifier = Modifier.height(4.dp))
            Text("عادت\u200cها کارهای تکی و مستمر هستند؛ مثل روزی ۲۰ دقیقه مطالعه یا نوشیدن آب.", color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.bodySmall)
        }

        /**
         * The habit card uses secondary colours and the routine card uses primary colours, so the
         * two explainer cards stay visually distinct. The border alpha of 0.35 is stronger than
         * the routine card's 0.25.
         */
        internal val habitCardItem: @Composable LazyItemScope.() -> Unit = {
            JamoJoorCard(containerColor = MaterialTheme.colorScheme.secondaryContainer.copy(alpha = 0.45f), borderColor = MaterialTheme.colorScheme.secondary.copy(alpha = 0.35f), content = cardContent)
        }

        /**
         * This uses the same icon as editRoutineIcon, but the content description differs. Merging
         * the two would give screen readers the wrong label on one screen.
         */
        internal val editIcon: @Composable () -> Unit = {
            Icon(Icons.Outlined.Edit, "ویرایش عادت")
        }

        internal val deleteIcon: @Composable () -> Unit = {
            Icon(Icons.Outlined.DeleteOutline, "حذف عادت")
        }

        internal val routineCardContent: @Composable ColumnScope.() -> Unit = {
            Text("روال چیست؟", fontWeight = FontWeight.Bold, style = MaterialTheme.typography.titleSmall)
            Spacer(modifier = Modifier.height(4.dp))
            Text("روال مجموعه\u200cای از چند قدم پشت\u200cسرهم است؛ مثل روال صبحگاهی: بیدار شدن، مرتب کردن تخت، صبحانه و مرور برنامه امروز.", color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.bodySmall)
        }

        internal val routineCardItem: @Composable LazyItemScope.() -> Unit = {
            JamoJoorCard(containerColor = MaterialTheme.colorScheme.primaryContainer.copy(alpha = 0.45f), borderColor = MaterialTheme.colorScheme.primary.copy(alpha = 0.25f), content = routineCardContent)
        }

        internal val editRoutineIcon: @Composable () -> Unit = {
            Icon(Icons.Outlined.Edit, "ویرایش روال")
        }

        internal val deleteRoutineIcon: @Composable () -> Unit = {
            Icon(Icons.Outlined.DeleteOutline, "حذف روال")
        }

        internal val habitNameLabel: @Composable () -> Unit = {
            Text("نام عادت")
        }

        internal val habitNameExample: @Composable () -> Unit = {
            Text("مثلاً: مطالعه روزانه، پیاده\u200cروی، نوشیدن آب")
        }

        internal val descriptionLabel: @Composable () -> Unit = {
            Text("توضیح کوتاه (اختیاری)")
        }

        /**
         * The content description is null, so accessibility services skip this decorative 16dp
         * icon.
         */
        internal val notificationIcon: @Composable () -> Unit = {
            Icon(Icons.Outlined.NotificationsActive, null, Modifier.size(16.dp))
        }

        /**
         * The RowScope receiver matches button content slots. This text is identical to
         * cancelRoutineButtonText, but the two stay separate instances.
         */
        internal val cancelHabitButtonText: @Composable RowScope.() -> Unit = {
            Text("انصراف")
        }

        internal val saveHabitButtonText: @Composable RowScope.() -> Unit = {
            Text("ذخیره عادت")
        }

        internal val quietMorningRoutineLabel: @Composable () -> Unit = {
            Text("روال صبحگاهی آرام")
        }

        internal val startFocusLabel: @Composable () -> Unit = {
            Text("شروع متمرکز کار")
        }

        internal val nightRoutineLabel: @Composable () -> Unit = {
            Text("روال آرامش شبانه")
        }

        internal val routineNameLabel: @Composable () -> Unit = {
            Text("نام روال")
        }

        internal val quietMorningExampleText: @Composable () -> Unit = {
            Text("مثلاً: روال صبحگاهی آرام، روال پایان کار")
        }

        internal val moveUpIcon: @Composable () -> Unit = {
            Icon(Icons.Outlined.ArrowUpward, "انتقال به بالا")
        }

        internal val moveDownIcon: @Composable () -> Unit = {
            Icon(Icons.Outlined.ArrowDownward, "انتقال به پایین")
        }

        internal val deleteStepIcon: @Composable () -> Unit = {
            Icon(Icons.Outlined.Close, "حذف مرحله")
        }

        internal val newStepText: @Composable () -> Unit = {
            Text("مرحله جدید...")
        }

        internal val addStepIcon: @Composable () -> Unit = {
            Icon(Icons.Outlined.Add, "افزودن مرحله")
        }

        internal val cancelRoutineButtonText: @Composable RowScope.() -> Unit = {
            Text("انصراف")
        }

        internal val saveRoutineButtonText: @Composable RowScope.() -> Unit = {
            Text("ذخیره روال")
        }
    }
}
