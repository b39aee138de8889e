/*
 * Holds ready-made composable lambdas (titles, icons, button labels, section headers and info
 * cards) as vals on two singleton objects, so screens can pass one shared instance into Compose
 * slot parameters instead of building a new lambda inline. Each val's receiver type decides which
 * slot accepts it: none for plain slots, RowScope for row-shaped content, ColumnScope for card
 * bodies, and LazyItemScope for lazy-list items. The brand world object reads list data from the
 * brand data object to fill its value cards and header counts. The nested habits object shows only
 * fixed text and icons. Some item lambdas pass a sibling val as card content, so editing
 * footerCardContent, cardContent or routineCardContent changes the matching item.
 */
package com.example.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.rounded.ArrowBack
import androidx.compose.material.icons.outlined.Add
import androidx.compose.material.icons.outlined.ArrowDownward
import androidx.compose.material.icons.outlined.ArrowUpward
import androidx.compose.material.icons.outlined.Close
import androidx.compose.material.icons.outlined.ContentCopy
import androidx.compose.material.icons.outlined.DeleteOutline
import androidx.compose.material.icons.outlined.Edit
import androidx.compose.material.icons.outlined.NotificationsActive
import androidx.compose.material.icons.outlined.OpenInNew
import androidx.compose.material.icons.outlined.Storefront
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.example.data.brand.JamoJoorBrandData
import com.example.ui.components.JamoJoorCard
import com.example.ui.components.SectionHeaderRow

// Composable content blocks shared by the brand world screen.
internal object ComposableSingletonsBrandWorldScreen {
  /**
   * Each val in these objects is set once, when its object is first initialized, so every use gets
   * the same lambda instance.
   */
  internal val appBarTitle: @Composable () -> Unit = {
    Text(
      text = "\u062f\u0646\u06cc\u0627\u06cc \u062c\u0645\u0639\u200c\u0648\u062c\u0648\u0631",
      fontWeight = FontWeight.Bold,
    )
  }

  /**
   * This icon has a content description, so accessibility services can announce the icon-only
   * control that hosts it.
   */
  internal val backIcon: @Composable () -> Unit = {
    Icon(
      imageVector = Icons.AutoMirrored.Rounded.ArrowBack,
      contentDescription = "\u0628\u0627\u0632\u06af\u0634\u062a",
    )
  }

  /**
   * RowScope receiver: the icon and text are laid out in a row with an 8.dp gap. The icon's
   * description is null because the text next to it already labels the row.
   */
  internal val visitStoreButtonLabel: @Composable RowScope.() -> Unit = {
    Icon(
      imageVector = Icons.Outlined.Storefront,
      contentDescription = null,
    )
    Spacer(modifier = Modifier.width(8.dp))
    Text(text = "\u0641\u0631\u0648\u0634\u06af\u0627\u0647 brand-store.example")
  }

  /**
   * Sized to 18.dp rather than the icon's default size. Unlike the store label's icon, it has its
   * own description, because no text is drawn beside it.
   */
  internal val copyButtonIcon: @Composable RowScope.() -> Unit = {
    Icon(
      imageVector = Icons.Outlined.ContentCopy,
      contentDescription = "\u06a9\u067e\u06cc \u0622\u062f\u0631\u0633 \u0633\u0627\u06cc\u062a",
      modifier = Modifier.size(18.dp),
    )
  }

  /**
   * A single lazy-list item that holds a header and the whole column of value cards, so they
   * scroll together as one item.
   */
  internal val brandValuesItem: @Composable LazyItemScope.() -> Unit = {
    SectionHeaderRow(title = "\u0627\u0631\u0632\u0634\u200c\u0647\u0627\u06cc \u062c\u0645\u0639\u200c\u0648\u062c\u0648\u0631")
    Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
      // Destructuring requires each element of brandValues to provide component1 and component2.
      // If the list is empty, only the header is drawn above an empty column. Three entries give
      // three cards with 8.dp between them.
      JamoJoorBrandData.brandValues.forEach { (title, desc) ->
        JamoJoorCard {
          // The title uses the primary color and titleSmall style so it stands apart from the
          // muted body text below it.
          Text(
            text = title,
            fontWeight = FontWeight.Bold,
            color = MaterialTheme.colorScheme.primary,
            style = MaterialTheme.typography.titleSmall,
          )
          // A 2.dp gap keeps the title and description visually paired within a card.
          Spacer(modifier = Modifier.height(2.dp))
          // onSurfaceVariant with bodySmall marks the description as secondary text.
          Text(text = desc, color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.bodySmall)
        }
      }
    }
  }

  /**
   * The count shown is the size of guides when this item composes. For example, 5 guides give a
   * count of 5.
   */
  internal val guidesHeaderItem: @Composable LazyItemScope.() -> Unit = {
    SectionHeaderRow(title = "\u0627\u06cc\u062f\u0647\u200c\u0647\u0627 \u0648 \u0631\u0627\u0647\u0646\u0645\u0627\u0647\u0627\u06cc \u06a9\u0627\u0631\u0628\u0631\u062f\u06cc (\u0647\u0645\u06cc\u0634\u0647 \u062f\u0631 \u062f\u0633\u062a\u0631\u0633 \u0648 \u0622\u0641\u0644\u0627\u06cc\u0646)", count = JamoJoorBrandData.guides.size)
  }

  /**
   * Same pattern as the guides header, with the count taken from the size of featuredProducts.
   */
  internal val featuredProductsHeaderItem: @Composable LazyItemScope.() -> Unit = {
    SectionHeaderRow(title = "\u0645\u062d\u0635\u0648\u0644\u0627\u062a \u0645\u0646\u062a\u062e\u0628 \u0646\u0638\u0645\u200c\u062f\u0647\u06cc", count = JamoJoorBrandData.featuredProducts.size)
  }

  /**
   * No receiver, so it fits any slot typed as a plain composable lambda. Its description makes an
   * icon-only control readable by screen readers.
   */
  internal val openProductIcon: @Composable () -> Unit = {
    Icon(
      imageVector = Icons.Outlined.OpenInNew,
      contentDescription = "\u0645\u0634\u0627\u0647\u062f\u0647 \u062f\u0631 \u0648\u0628\u200c\u0633\u0627\u06cc\u062a \u062c\u0645\u0639\u200c\u0648\u062c\u0648\u0631",
    )
  }

  /**
   * Three texts with falling emphasis: a bold primary title, a bodySmall paragraph after a 4.dp
   * gap, and a labelSmall paragraph after a 6.dp gap.
   */
  internal val footerCardContent: @Composable ColumnScope.() -> Unit = {
    Text(
      text = "\u062d\u0642\u0648\u0642 \u0645\u0627\u0644\u06a9\u06cc\u062a \u0641\u06a9\u0631\u06cc \u0648 \u06a9\u067e\u06cc\u200c\u0631\u0627\u06cc\u062a",
      fontWeight = FontWeight.Bold,
      color = MaterialTheme.colorScheme.primary,
      style = MaterialTheme.typography.titleSmall,
    )
    Spacer(modifier = Modifier.height(4.dp))
    Text(text = "\u062a\u0645\u0627\u0645\u06cc \u062d\u0642\u0648\u0642 \u0645\u0627\u062f\u06cc\u060c \u0645\u0639\u0646\u0648\u06cc \u0648 \u0645\u0627\u0644\u06a9\u06cc\u062a \u0641\u06a9\u0631\u06cc \u0627\u06cc\u0646 \u0646\u0631\u0645\u200c\u0627\u0641\u0632\u0627\u0631\u060c \u0634\u0627\u0645\u0644 \u0646\u0627\u0645\u060c \u0646\u0634\u0627\u0646 \u062a\u062c\u0627\u0631\u06cc\u060c \u0647\u0648\u06cc\u062a \u0628\u0635\u0631\u06cc\u060c \u0637\u0631\u0627\u062d\u06cc \u0631\u0627\u0628\u0637 \u06a9\u0627\u0631\u0628\u0631\u06cc\u060c \u0633\u0627\u062e\u062a\u0627\u0631 \u0628\u0631\u0646\u0627\u0645\u0647\u200c\u0631\u06cc\u0632\u06cc \u0648 \u0645\u062d\u062a\u0648\u0627\u06cc \u0622\u0645\u0648\u0632\u0634\u06cc \u00ab\u067e\u0644\u0646\u0631 \u0631\u0648\u0632\u0627\u0646\u0647 \u062c\u0645\u0639 \u0648 \u062c\u0648\u0631\u00bb \u0645\u0646\u062d\u0635\u0631\u0627\u064b \u0645\u062a\u0639\u0644\u0642 \u0628\u0647 \u0628\u0631\u0646\u062f \u00ab\u062c\u0645\u0639\u200c\u0648\u062c\u0648\u0631\u00bb (brand-store.example) \u0627\u0633\u062a. \u0647\u0631\u06af\u0648\u0646\u0647 \u06a9\u067e\u06cc\u200c\u0628\u0631\u062f\u0627\u0631\u06cc\u060c \u0645\u0647\u0646\u062f\u0633\u06cc \u0645\u0639\u06a9\u0648\u0633\u060c \u062a\u063a\u06cc\u06cc\u0631 \u0646\u0627\u0645 \u06cc\u0627 \u0627\u0646\u062a\u0634\u0627\u0631 \u063a\u06cc\u0631\u0645\u062c\u0627\u0632 \u0628\u0647 \u0646\u0627\u0645 \u0627\u0634\u062e\u0627\u0635 \u06cc\u0627 \u0645\u062c\u0645\u0648\u0639\u0647\u200c\u0647\u0627\u06cc \u062f\u06cc\u06af\u0631 \u062f\u0631 \u0645\u0627\u0631\u06a9\u062a\u200c\u0647\u0627 \u067e\u06cc\u06af\u0631\u062f \u0642\u0627\u0646\u0648\u0646\u06cc \u062f\u0627\u0631\u062f.", color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.bodySmall)
    Spacer(modifier = Modifier.height(6.dp))
    Text(text = "\u062d\u0631\u06cc\u0645 \u062e\u0635\u0648\u0635\u06cc \u06f1\u06f0\u06f0\u066a \u0622\u0641\u0644\u0627\u06cc\u0646: \u0627\u06cc\u0646 \u0628\u0631\u0646\u0627\u0645\u0647 \u0628\u0647 \u0627\u06cc\u0646\u062a\u0631\u0646\u062a \u062f\u0633\u062a\u0631\u0633\u06cc \u0646\u062f\u0627\u0631\u062f \u0648 \u0647\u06cc\u0686\u200c\u06af\u0648\u0646\u0647 \u0627\u0637\u0644\u0627\u0639\u0627\u062a \u0634\u062e\u0635\u06cc\u060c \u0641\u0647\u0631\u0633\u062a \u06a9\u0627\u0631\u0647\u0627\u060c \u06cc\u0627\u062f\u062f\u0627\u0634\u062a\u200c\u0647\u0627 \u06cc\u0627 \u0645\u0648\u0642\u0639\u06cc\u062a \u0645\u06a9\u0627\u0646\u06cc \u0634\u0645\u0627 \u0631\u0627 \u0628\u0647 \u0647\u06cc\u0686 \u0633\u0631\u0648\u0631\u06cc \u0627\u0631\u0633\u0627\u0644 \u0646\u0645\u06cc\u200c\u06a9\u0646\u062f. \u062a\u0645\u0627\u0645\u06cc \u062f\u0627\u062f\u0647\u200c\u0647\u0627 \u0635\u0631\u0641\u0627\u064b \u062f\u0631 \u062d\u0627\u0641\u0638\u0647 \u062f\u0627\u062e\u0644\u06cc \u062f\u0633\u062a\u06af\u0627\u0647 \u0634\u062e\u0635\u06cc \u0634\u0645\u0627 \u0630\u062e\u06cc\u0631\u0647 \u0645\u06cc\u200c\u0634\u0648\u0646\u062f.", color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.labelSmall)
  }

  /**
   * Wraps footerCardContent in the shared card on a 45%-opaque surfaceVariant background. Because
   * the content is passed as a ColumnScope lambda, the card must place its content in a column.
   */
  internal val footerItem: @Composable LazyItemScope.() -> Unit = {
    JamoJoorCard(
      containerColor = MaterialTheme.colorScheme.surfaceVariant.copy(alpha = 0.45f),
      content = footerCardContent,
    )
  }
}

/**
 * A second holder object that groups its lambdas by screen in a nested object.
 */
internal object ComposableSingletons {
    /**
     * Every member here is fixed text or an icon with no state, so each instance can be reused on
     * every recomposition.
     */
    internal object HabitsAndRoutinesScreenKt {
        /**
         * Card body made of a bold titleSmall line, a 4.dp gap, and a muted bodySmall line.
         */
        internal val cardContent: @Composable ColumnScope.() -> Unit = {
            Text("قرار نیست هر روز عالی باشه؛ مهم اینه که دوباره شروع کنی.", fontWeight = FontWeight.Bold, style = MaterialTheme.typography.titleSmall)
            Spacer(modifier = Modifier.height(4.dp))
            Text("عادت\u200cها کارهای تکی و مستمر هستند؛ مثل روزی ۲۰ دقیقه مطالعه یا نوشیدن آب.", color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.bodySmall)
        }

        /**
         * Secondary-container fill at 0.45 alpha with a 0.35-alpha secondary border, which sets
         * this card's colors apart from routineCardItem.
         */
        internal val habitCardItem: @Composable LazyItemScope.() -> Unit = {
            JamoJoorCard(containerColor = MaterialTheme.colorScheme.secondaryContainer.copy(alpha = 0.45f), borderColor = MaterialTheme.colorScheme.secondary.copy(alpha = 0.35f), content = cardContent)
        }

        /**
         * The second positional argument of Icon is its content description, so this icon is
         * announced.
         */
        internal val editIcon: @Composable () -> Unit = {
            Icon(Icons.Outlined.Edit, "ویرایش عادت")
        }

        /**
         * Same icon as deleteRoutineIcon, but with its own description. Keep the two separate so
         * each action is announced with its own text.
         */
        internal val deleteIcon: @Composable () -> Unit = {
            Icon(Icons.Outlined.DeleteOutline, "حذف عادت")
        }

        /**
         * Follows the same title, gap and body layout as cardContent.
         */
        internal val routineCardContent: @Composable ColumnScope.() -> Unit = {
            Text("روال چیست؟", fontWeight = FontWeight.Bold, style = MaterialTheme.typography.titleSmall)
            Spacer(modifier = Modifier.height(4.dp))
            Text("روال مجموعه\u200cای از چند قدم پشت\u200cسرهم است؛ مثل روال صبحگاهی: بیدار شدن، مرتب کردن تخت، صبحانه و مرور برنامه امروز.", color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.bodySmall)
        }

        /**
         * Primary-container fill at 0.45 alpha with a lighter 0.25-alpha primary border.
         */
        internal val routineCardItem: @Composable LazyItemScope.() -> Unit = {
            JamoJoorCard(containerColor = MaterialTheme.colorScheme.primaryContainer.copy(alpha = 0.45f), borderColor = MaterialTheme.colorScheme.primary.copy(alpha = 0.25f), content = routineCardContent)
        }

        /**
         * Same Edit icon as editIcon, with a separate description.
         */
        internal val editRoutineIcon: @Composable () -> Unit = {
            Icon(Icons.Outlined.Edit, "ویرایش روال")
        }

        /**
         * The routine-side counterpart of deleteIcon.
         */
        internal val deleteRoutineIcon: @Composable () -> Unit = {
            Icon(Icons.Outlined.DeleteOutline, "حذف روال")
        }

        /**
         * A plain composable lambda with no receiver, so it fits any slot that takes one.
         */
        internal val habitNameLabel: @Composable () -> Unit = {
            Text("نام عادت")
        }

        /**
         * A plain composable lambda, like the label above, holding different fixed text.
         */
        internal val habitNameExample: @Composable () -> Unit = {
            Text("مثلاً: مطالعه روزانه، پیاده\u200cروی، نوشیدن آب")
        }

        /**
         * Fixed text with no state, reused wherever this slot is filled.
         */
        internal val descriptionLabel: @Composable () -> Unit = {
            Text("توضیح کوتاه (اختیاری)")
        }

        /**
         * The description is null, so accessibility services skip this 16.dp icon. Any meaning it
         * carries has to come from nearby text.
         */
        internal val notificationIcon: @Composable () -> Unit = {
            Icon(Icons.Outlined.NotificationsActive, null, Modifier.size(16.dp))
        }

        /**
         * The text matches cancelRoutineButtonText, but the two are separate instances, so
         * changing one does not change the other.
         */
        internal val cancelHabitButtonText: @Composable RowScope.() -> Unit = {
            Text("انصراف")
        }

        /**
         * RowScope receiver, so it fits slots that lay content out in a row.
         */
        internal val saveHabitButtonText: @Composable RowScope.() -> Unit = {
            Text("ذخیره عادت")
        }

        /**
         * Fixed text with no state, shown as a single Text.
         */
        internal val quietMorningRoutineLabel: @Composable () -> Unit = {
            Text("روال صبحگاهی آرام")
        }

        /**
         * Fixed text with no state, shown as a single Text.
         */
        internal val startFocusLabel: @Composable () -> Unit = {
            Text("شروع متمرکز کار")
        }

        /**
         * Fixed text with no state, shown as a single Text.
         */
        internal val nightRoutineLabel: @Composable () -> Unit = {
            Text("روال آرامش شبانه")
        }

        /**
         * Fixed text with no state, shown as a single Text.
         */
        internal val routineNameLabel: @Composable () -> Unit = {
            Text("نام روال")
        }

        /**
         * A plain lambda with no receiver that holds fixed text.
         */
        internal val quietMorningExampleText: @Composable () -> Unit = {
            Text("مثلاً: روال صبحگاهی آرام، روال پایان کار")
        }

        /**
         * This and moveDownIcon share the Outlined set and differ only in arrow and description.
         */
        internal val moveUpIcon: @Composable () -> Unit = {
            Icon(Icons.Outlined.ArrowUpward, "انتقال به بالا")
        }

        /**
         * Points down, the opposite of moveUpIcon, and has its own description.
         */
        internal val moveDownIcon: @Composable () -> Unit = {
            Icon(Icons.Outlined.ArrowDownward, "انتقال به پایین")
        }

        /**
         * Uses the Close icon rather than DeleteOutline, with its own description.
         */
        internal val deleteStepIcon: @Composable () -> Unit = {
            Icon(Icons.Outlined.Close, "حذف مرحله")
        }

        /**
         * Fixed text with no state, shown as a single Text.
         */
        internal val newStepText: @Composable () -> Unit = {
            Text("مرحله جدید...")
        }

        /**
         * The Add icon with a description, so the icon-only control that hosts it can be read
         * aloud.
         */
        internal val addStepIcon: @Composable () -> Unit = {
            Icon(Icons.Outlined.Add, "افزودن مرحله")
        }

        /**
         * Duplicates cancelHabitButtonText's text as a separate instance.
         */
        internal val cancelRoutineButtonText: @Composable RowScope.() -> Unit = {
            Text("انصراف")
        }

        /**
         * RowScope receiver, matching saveHabitButtonText but with different text.
         */
        internal val saveRoutineButtonText: @Composable RowScope.() -> Unit = {
            Text("ذخیره روال")
        }
    }
}
