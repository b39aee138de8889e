/*
 * Builds a scrollable brand screen inside a Scaffold whose top bar offers back navigation and a
 * section-guide help button. The body is one LazyColumn holding an intro card with the logo and
 * link actions, fixed items from ComposableSingletonsBrandWorldScreen, one card per entry in
 * JamoJoorBrandData.guides, and one card per featured product. The context and clipboard manager
 * are read once in BrandWorldScreen and passed down, so the intro button and every product icon
 * reach openWebsiteOrCopy with the same pair. All user feedback leaves through the onShowMessage
 * callback, and the caller decides how it is shown.
 */
package com.example.ui.screens

import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.Button
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.ClipboardManager
import androidx.compose.ui.platform.LocalClipboardManager
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.example.R
import com.example.data.brand.BrandGuide
import com.example.data.brand.BrandHighlight
import com.example.data.brand.JamoJoorBrandData
import com.example.ui.components.JamoJoorCard
import com.example.ui.components.SectionGuideHelpButton

/**
 * The caller's modifier lands on the inner Box, not on the Scaffold. With the default no-op
 * callbacks, the help button and every message do nothing visible.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun BrandWorldScreen(
    onNavigateBack: () -> Unit,
    onOpenSectionGuide: () -> Unit = {},
    onShowMessage: (String) -> Unit = {},
    modifier: Modifier = Modifier,
) {
    // Read during composition and captured by the click lambdas below, because startActivity in
    // openWebsiteOrCopy needs a Context at click time.
    val context = LocalContext.current
    // This one instance is shared by the copy button, the product icons and the fallback in
    // openWebsiteOrCopy.
    val clipboardManager = LocalClipboardManager.current

    Scaffold(
        topBar = {
            TopAppBar(
                title = ComposableSingletonsBrandWorldScreen.appBarTitle,
                navigationIcon = {
                    IconButton(onClick = onNavigateBack, content = ComposableSingletonsBrandWorldScreen.backIcon)
                },
                actions = {
                    SectionGuideHelpButton(
                        onClick = onOpenSectionGuide,
                        testTag = "brand_world_guide_button",
                        modifier = Modifier.padding(end = 12.dp),
                    )
                },
            )
        },
    ) { innerPadding ->
        Box(
            modifier = modifier
                .fillMaxSize()
                .padding(innerPadding),
            contentAlignment = Alignment.TopCenter,
        ) {
            // widthIn caps the list at 720dp, and the Box's TopCenter alignment centres it. On a
            // 1000dp tablet it stays 720dp wide with margins; on a 400dp phone it takes the full
            // 400dp.
            LazyColumn(
                modifier = Modifier
                    .widthIn(max = 720.dp)
                    .fillMaxSize(),
                contentPadding = PaddingValues(16.dp),
                verticalArrangement = Arrangement.spacedBy(14.dp),
            ) {
                item {
                    // The intro card is tinted with the primary colours at reduced alpha, so it
                    // stands apart from the plain cards below.
                    JamoJoorCard(
                        containerColor = MaterialTheme.colorScheme.primaryContainer.copy(alpha = 0.55f),
                        borderColor = MaterialTheme.colorScheme.primary.copy(alpha = 0.25f),
                    ) {
                        Row(
                            verticalAlignment = Alignment.CenterVertically,
                            horizontalArrangement = Arrangement.spacedBy(14.dp),
                        ) {
                            Image(
                                painter = painterResource(R.drawable.ic_jamojour_logo_full),
                                contentDescription = "لوگوی جمع‌وجور",
                                modifier = Modifier.size(72.dp),
                            )
                            // weight(1f) gives the text whatever width remains after the 72dp logo
                            // and the 14dp gap, so long intro text wraps instead of pushing the
                            // logo out.
                            Column(
                                modifier = Modifier.weight(1f),
                            ) {
                                Text(
                                    text = JamoJoorBrandData.BRAND_INTRO_TITLE,
                                    fontWeight = FontWeight.Bold,
                                    style = MaterialTheme.typography.titleMedium,
                                )
                                Spacer(Modifier.height(6.dp))
                                Text(
                                    text = JamoJoorBrandData.BRAND_INTRO_BODY,
                                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                                    style = MaterialTheme.typography.bodySmall,
                                )
                            }
                        }

                        Spacer(Modifier.height(14.dp))

                        Row(
                            modifier = Modifier.fillMaxWidth(),
                            verticalAlignment = Alignment.Top,
                            horizontalArrangement = Arrangement.spacedBy(8.dp),
                        ) {
                            // The weighted main button stretches to fill the row, while the
                            // outlined copy button keeps its natural size at the end.
                            Button(
                                onClick = {
                                    openWebsiteOrCopy(
                                        context = context,
                                        onShowMessage = onShowMessage,
                                        clipboardManager = clipboardManager,
                                        url = "https://planner-brand.example/",
                                    )
                                },
                                modifier = Modifier
                                    .weight(1f)
                                    .testTag("visit_jamojour_store_button"),
                                content = ComposableSingletonsBrandWorldScreen.visitStoreButtonLabel,
                            )
                            // Copies the link directly without trying a browser.
                            OutlinedButton(
                                onClick = {
                                    runCatching {
                                        // The message call sits inside the same runCatching, so a
                                        // failed setText skips it and the confirmation appears
                                        // only after the copy went through.
                                        clipboardManager.setText(AnnotatedString("https://planner-brand.example/"))
                                        onShowMessage("آدرس سایت جمع‌وجور کپی شد.")
                                    }
                                },
                                modifier = Modifier.testTag("copy_jamojour_url_button"),
                                content = ComposableSingletonsBrandWorldScreen.copyButtonIcon,
                            )
                        }
                    }
                }

                // Fixed items need no key, since they never move within the list.
                item(content = ComposableSingletonsBrandWorldScreen.brandValuesItem)
                item(content = ComposableSingletonsBrandWorldScreen.guidesHeaderItem)

                // Each guide is keyed by its id, which keeps item state tied to that guide when
                // the data changes. LazyColumn rejects duplicate keys, so guide ids must be
                // unique.
                JamoJoorBrandData.guides.forEach { guide ->
                    item(key = guide.id) { brandGuideItem(guide = guide) }
                }

                item(content = ComposableSingletonsBrandWorldScreen.featuredProductsHeaderItem)

                // These keys share one list with the guide keys, so a product id must not equal
                // any guide id either.
                items(
                    items = JamoJoorBrandData.featuredProducts,
                    key = { it.id },
                ) { item ->
                    featuredHighlightItem(
                        item = item,
                        context = context,
                        clipboardManager = clipboardManager,
                        onShowMessage = onShowMessage,
                    )
                }

                // The footer is the last item, after every product.
                item(content = ComposableSingletonsBrandWorldScreen.footerItem)
            }
        }
    }
}

// One guide: its title, its one-line summary and its tips as bullets.
@Composable
private fun brandGuideItem(guide: BrandGuide) {
    // Guide cards use the default JamoJoorCard styling, unlike the tinted intro card.
    JamoJoorCard {
        Text(text = guide.title, fontWeight = FontWeight.Bold, style = MaterialTheme.typography.titleSmall)
        Text(text = guide.subtitle, color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.bodySmall)
        Spacer(Modifier.height(6.dp))
        // Each tip becomes its own Text with a bullet prefix. An empty tips list leaves only the
        // title, the subtitle and the spacer.
        guide.tips.forEach { tip -> Text(text = "• $tip", style = MaterialTheme.typography.bodyMedium) }
    }
}

// One featured product; its icon opens the product on the site, or copies the link.
@Composable
private fun featuredHighlightItem(
    item: BrandHighlight,
    context: Context,
    clipboardManager: ClipboardManager,
    onShowMessage: (String) -> Unit,
) {
    JamoJoorCard {
        Row(verticalAlignment = Alignment.CenterVertically) {
            // The weighted column takes all width left of the icon, so long descriptions wrap
            // rather than hide the button.
            Column(modifier = Modifier.weight(1f)) {
                Text(text = item.title, fontWeight = FontWeight.Bold, style = MaterialTheme.typography.titleSmall)
                Text(text = item.description, color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.bodySmall)
                // The use case is drawn in the primary colour as a small label, below the
                // description.
                Text(text = item.useCase, color = MaterialTheme.colorScheme.primary, style = MaterialTheme.typography.labelSmall)
            }
            // Uses the product's own url, so each card opens its own link through the shared
            // open-or-copy path.
            IconButton(
                onClick = { openWebsiteOrCopy(context, onShowMessage, clipboardManager, item.url) },
                content = ComposableSingletonsBrandWorldScreen.openProductIcon,
            )
        }
    }
}

// Opens the link in a browser; if that fails, copies it to the clipboard and tells the user.
private fun openWebsiteOrCopy(
    context: Context,
    onShowMessage: (String) -> Unit,
    clipboardManager: ClipboardManager,
    url: String,
) {
    // Uri.parse does not validate, so a malformed url still yields an intent, and any problem only
    // shows when the activity is started.
    val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
    // startActivity throws when no installed app handles ACTION_VIEW for this Uri. runCatching
    // turns that into a failed Result instead of a crash, and a successful start shows no message.
    val opened = runCatching { context.startActivity(intent) }
    if (opened.isFailure) {
        // A clipboard failure here is swallowed so the fallback itself cannot crash the click
        // handler.
        runCatching {
            clipboardManager.setText(AnnotatedString(url))
        }
        // This runs after the copy attempt whatever its outcome, and it includes the url in the
        // text so the user can still see the address.
        onShowMessage("نشانی اینترنتی کپی شد: $url")
    }
}
