/*
 * Renders the outcome of an asynchronous lookup into one of two screens, chosen by kind: a single
 * code lookup drawn as a detailed card in a CodeLookupPanel, or a text search drawn as a list of
 * app rows and collection cards in a SearchPanel. AppCardBinder is the callback; it receives a
 * Result, drops it if a newer request has started, then rebuilds the target's result area from the
 * JSON on success or builds an error view on failure. The code lookup also updates the
 * recent-codes list stored in Prefs.
 */
package app.mirolin.ui2

import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.BackgroundColorSpan
import android.text.style.ForegroundColorSpan
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import app.mirolin.ui.ActionClickListener
import ui.FontWeight.BOLD
import ui.FontWeight.LIGHT
import ui.FontWeight.MED
import ui.FontWeight.REG
import app.mirolin.ui.KeyPanel
import ui.SdkVersion
import ui.Theme
import ui.TileSpecs
import app.mirolin.ui.EventPollRunnable
import app.mirolin.ui.applyFocusStyle
import app.mirolin.ui.applyPadding
import app.mirolin.ui.createStyledText
import app.mirolin.ui.createText
import app.mirolin.ui.dpToPx
import app.mirolin.ui.enableOutlineClip
import app.mirolin.ui.formatSize
import app.mirolin.ui.horizontalLayoutAuto
import app.mirolin.ui.linearParams
import app.mirolin.ui.parseAppInfo
import app.mirolin.ui.parseAppList
import app.mirolin.ui.toJsonObjectList
import app.mirolin.ui.verticalLayout
import app.mirolin.ui.verticalLayoutAuto
import app.network.ApiException
import app.network.AppIconLoader
import app.network.Prefs
import app.network.UpdateState
import app.network.enableTabularNumbers
import app.network.versionState
import install.ImageSetter
import org.json.JSONObject

/**
 * Implements the function type (Result<Any?>) -> Unit so an instance can be passed directly as a
 * completion callback. requestId is captured when the request is issued and compared later against
 * the target's current counter, so each instance is bound to one request.
 */
class AppCardBinder(
    private val requestId: Int,
    private val target: KeyPanel,
    private val query: String,
    private val kind: Int,
) : (Any?) -> Any? {
    override fun invoke(reply: Any?): Any? {
        val value = (reply as base.Result).value
        val error = base.Result.exceptionOrNull(value)
        handle(if (error != null) Result.failure(error) else Result.success(value))
        return Unit
    }

    /**
     * kind 0 means the target is a CodeLookupPanel, and any other value means a SearchPanel. The
     * unchecked casts below throw ClassCastException if kind and target do not match.
     */
    private fun handle(result: Result<Any?>) {
        when (kind) {
            0 -> {
                val codePanel = target as CodeLookupPanel
                // A reply whose requestId no longer equals the codePanel's searchId belongs to an
                // older lookup, so it is dropped before it can overwrite newer results.
                if (requestId != codePanel.searchId) return
                result.onSuccess { json ->
                    json as JSONObject
                    codePanel.result = json
                    val name = json.optString("name")
                    // A four-character code that resolved to a named entry moves to the front of the recent codes
                    if (query.length == 4 && !name.isBlank()) {
                        // The resolved pair is prepended and any older entry with the same code is
                        // filtered out, so a code appears at most once, at the front. For example,
                        // [("ABCD",x),("WXYZ",y)] becomes [("WXYZ",name),("ABCD",x)] after looking
                        // up "WXYZ".
                        Prefs.saveRecentChannels(ArrayList(listOf(Pair(query, name)) + Prefs.recentChannels().filter { (it as Pair<*, *>).first != query }))
                    }
                    codePanel.updateConfirmKey()

                    val resultsBox = codePanel.resultsBox
                    resultsBox.removeAllViews()
                    // The parsed list is kept on the codePanel as resultApps, and the subtitle,
                    // source line and icon stack below are all derived from it.
                    val apps = json.optJSONArray("apps").parseAppList()
                    codePanel.resultApps = apps
                    val type = json.optString("type")
                    // For a plain entry, the subtitle joins the first app's category, its version
                    // prefixed with "v", and its formatted size with " · ". An empty version or a
                    // size of 0 becomes null and is dropped, so a category "Tools" with version
                    // "2.1" and size 0 gives "Tools · v2.1". With no apps the subtitle is empty.
                    val subtitle = when (type) {
                        "collection" -> "${apps.size} 个应用的合集"
                        "temp" -> "临时口令 · 还能用 ${json.optInt("usesLeft")} 次"
                        else -> apps.firstOrNull()?.let { first ->
                            listOf(first.category, first.versionName.takeIf { it.isNotEmpty() }?.let { "v$it" },
                                first.size.takeIf { it > 0 }?.let { formatSize(it) }).mapNotNull { it }.joinToString(" · ")
                        } ?: ""
                    }
                    // A temp entry always gets the temporary-upload label. Otherwise the last
                    // app's displayName is used when that app is official. Failing that, a
                    // collection shows its creator, or the default name when creator is empty. Any
                    // other entry shows the pending-review text if at least one app has mark
                    // false.
                    val source = when (type) {
                        "temp" -> "手机临时上传 · 未经审核"
                        else -> apps.lastOrNull()?.takeIf { it.isOfficial }?.let { "${it.displayName()} · 已审核" }
                            ?: if (type == "collection") {
                                val creator = json.optString("creator")
                                val displayCreator = creator.ifEmpty { "MiroLin 官方" }
                                "${displayCreator}整理 · 已审核"
                            } else {
                                if (apps.any { !it.reviewed }) "待审核 · 安装前核对签名" else "MiroLin 应用库 · 已审核"
                            }
                    }

                    // The button starts empty. codePanel.updateActionStatus at the end of the card
                    // setup is called after it has been stored on the codePanel.
                    val actionButton = createText(codePanel.activity, "", 22, Theme.colorHighlight, MED)
                    codePanel.actionButton = actionButton

                    val container = verticalLayoutAuto(codePanel.activity, 0, 2)
                    applyPadding(28, container, 30.dpToPx(), 30.dpToPx(), 30.dpToPx())
                    container.clipChildren = false

                    val iconBox = FrameLayout(codePanel.activity)
                    iconBox.clipChildren = false
                    // Up to three icons, stacked so the first one ends up on top
                    for (indexed in apps.take(3).withIndex().reversed()) {
                        val index = indexed.index
                        val app = indexed.value
                        val imageView = ImageView(codePanel.activity).apply {
                            background = Theme.createRoundedDrawable(Theme.colorSurface, 22, 0)
                            setPadding(3.dpToPx(), 3.dpToPx(), 3.dpToPx(), 3.dpToPx())
                            enableOutlineClip()
                            scaleType = ImageView.ScaleType.FIT_CENTER
                        }
                        AppIconLoader.loadAppIcon(app, ImageSetter(imageView, 5))
                        iconBox.addView(imageView, FrameLayout.LayoutParams(84.dpToPx(), 84.dpToPx()).apply {
                            leftMargin = (index * 24).dpToPx()
                            topMargin = 2.dpToPx()
                        })
                    }
                    // Width fits the overlapped icons: three apps give (3-1)*24+84 = 132 dp, one
                    // app gives 84 dp. With zero apps the formula gives (0-1)*24+84 = 60 dp.
                    val iconsWidth = (apps.size.coerceAtMost(3) - 1) * 24 + 84
                    container.addView(iconBox, linearParams(iconsWidth.dpToPx(), 88.dpToPx()))

                    val titleView = createText(codePanel.activity, json.optString("name"), 30, Theme.colorAccent, MED).apply {
                        maxLines = 2
                    }
                    container.addView(titleView, linearParams().apply { topMargin = 22.dpToPx() })

                    val subtitleView = createText(codePanel.activity, subtitle, 20, Theme.colorOutline)
                    container.addView(subtitleView, linearParams().apply { topMargin = 6.dpToPx() })

                    val sourceContainer = horizontalLayoutAuto(codePanel.activity, 8, 2)
                    // The dot colour depends on the source: temp entries use a fixed ARGB literal,
                    // all others use Theme.colorSuccess.
                    val sourceColor = if (type == "temp") 0xFFF5B22B.toInt() else Theme.colorSuccess
                    sourceContainer.addView(View(codePanel.activity).apply {
                        background = Theme.createCircleDrawable(sourceColor)
                    }, linearParams(8.dpToPx(), 8.dpToPx()))
                    sourceContainer.addView(createText(codePanel.activity, source, 19, Theme.colorDivider))
                    container.addView(sourceContainer, linearParams().apply { topMargin = 10.dpToPx() })

                    container.addView(actionButton, linearParams().apply { topMargin = 22.dpToPx() })

                    container.applyFocusStyle(TileSpecs.createDefaultSpec(28, 1.04f, 0, null, 28))
                    // Clicking anywhere on the card goes through KeyPressListener with
                    // kind 1. The delete key in the error view uses kind 2.
                    container.setOnClickListener(KeyPressListener(codePanel, 1))
                    codePanel.updateActionStatus()

                    resultsBox.addView(container, FrameLayout.LayoutParams(-1, -2))
                    // The card starts transparent and 12 dp lower, then fades and slides into
                    // place over 220 ms.
                    container.alpha = 0f
                    container.translationY = Theme.dpToFloatPx(12)
                    container.animate().alpha(1f).translationY(0f).setDuration(220).start()
                    // Queued with post, so the EventPollRunnable runs on the UI thread after the card
                    // has been attached to resultsBox.
                    container.post(EventPollRunnable(container, 1))
                }
                // Checked separately from onSuccess. Only one of the two paths runs for a given
                // Result.
                val error = result.exceptionOrNull()
                if (error != null) {
                    codePanel.lookupFailed = true
                    val code = (error as? ApiException)?.code
                    // Only 404 and 410 remove the code from the recent list. Other failures leave
                    // it in place.
                    if (code == 404 || code == 410) {
                        Prefs.saveRecentChannels(ArrayList(Prefs.recentChannels().filter { (it as Pair<*, *>).first != query }))
                    }
                    codePanel.updateSlots(true)
                    Theme.shakeView(codePanel.slotRow)
                    val message = error.message ?: "查询失败"
                    // Only 404 gets the not-found wording and the switch to name search. A 410 or
                    // any other error shows the exception message and a retry button instead.
                    val isNotFound = code == 404
                    val resultsBox = codePanel.resultsBox
                    resultsBox.removeAllViews()
                    val box = verticalLayoutAuto(codePanel.activity, 0, 2)
                    box.clipChildren = false
                    box.clipToPadding = false
                    box.addView(createText(codePanel.activity, if (isNotFound) "没有找到 $query" else message, 28, Theme.colorAccent, MED),
                        linearParams().apply { leftMargin = 4.dpToPx() })
                    val headingGap = 8.dpToPx()
                    box.addView(createText(codePanel.activity, if (isNotFound) "核对一下，或按应用名查找" else "可以稍后重试", 20, Theme.colorDivider),
                        linearParams().apply {
                            leftMargin = 4.dpToPx()
                            topMargin = headingGap
                            bottomMargin = 26.dpToPx()
                        })

                    val deleteKey = createText(codePanel.activity, "删除最后一位", 22, Theme.colorAccent, MED).apply {
                        gravity = Gravity.CENTER
                        applyFocusStyle(TileSpecs.createPrimaryButtonSpec(999, 1.05f))
                        setOnClickListener(KeyPressListener(codePanel, 2))
                    }
                    // The second button's label and behaviour depend on isNotFound: it offers name
                    // search on 404 and a retry otherwise. SearchClickListener receives the
                    // same flag.
                    val searchOrRetry = createText(codePanel.activity, if (isNotFound) "按应用名查找" else "重试", 22, Theme.colorOutline).apply {
                        gravity = Gravity.CENTER
                        applyFocusStyle(TileSpecs.createDefaultSpec(999, 1.05f, Theme.colorOverlayLow, null, 24))
                        setOnClickListener(SearchClickListener(isNotFound, codePanel))
                    }
                    box.addView(deleteKey, linearParams(-1, 66.dpToPx()))
                    box.addView(searchOrRetry, linearParams(-1, 66.dpToPx()).apply { topMargin = 12.dpToPx() })
                    resultsBox.addView(box, FrameLayout.LayoutParams(-1, -2))
                    // Posted after the error box is added, in the same way as the card's runnable
                    // on success.
                    deleteKey.post(EventPollRunnable(deleteKey, 2))
                }
            }
            else -> {
                val panel = target as SearchPanel
                // Same staleness check as the card path, using the panel's searchSeq counter.
                if (requestId != panel.searchSeq) return
                result.onSuccess { json ->
                    json as JSONObject
                    val results = json.optJSONArray("results").toJsonObjectList()
                    val collections = json.optJSONArray("collections").toJsonObjectList()
                    // Only collections flagged matched are listed ahead of the apps. The unmatched
                    // ones are used solely for the fallback card at the end.
                    val collectionsMatched = collections.filter { it.optBoolean("matched") }

                    // The title shows the query uppercased. Matching below uses the lowercased
                    // form.
                    panel.titleText.text = "“${query.uppercase()}” 的结果"
                    // Zero counts are left out. For example, 0 collections and 5 apps give just "5
                    // 个应用", and both zero give an empty subtitle.
                    panel.subtitleText.text = listOfNotNull(
                        collectionsMatched.size.takeIf { it > 0 }?.let { "$it 个合集" },
                        results.size.takeIf { it > 0 }?.let { "$it 个应用" }
                    ).joinToString(" · ")

                    // The old rows are removed and resultViews is cleared together, so the list
                    // always mirrors the rows shown. The scroll position resets so the new results
                    // start at the top.
                    panel.resultContainer.removeAllViews()
                    panel.resultViews.clear()
                    panel.resultScroll.scrollTo(0, 0)

                    // The empty state is used only when there are neither app results nor matched
                    // collections.
                    if (results.isEmpty() && collectionsMatched.isEmpty()) {
                        panel.resultContainer.addView(verticalLayoutAuto(panel.activity, 12, 2).apply {
                            setPadding(8.dpToPx(), 18.dpToPx(), 0, 0)
                            addView(createText(panel.activity, "没有找到匹配的应用", 28, Theme.colorAccent, MED))
                            addView(createText(panel.activity, "试试少输入几个字母，或输入分类的首字母，如 YS（影视）、TP（投屏）", 23, Theme.colorOutline))
                        })
                    } else {
                        for (collection in collectionsMatched) {
                            panel.addCollectionCard(null, collection)
                        }
                        val lowerQuery = query.lowercase()
                        for ((index, appObj) in results.withIndex()) {
                            // position is 1-based and, together with total, is handed to the row's
                            // focus listener.
                            val position = index + 1
                            val total = results.size
                            val app = appObj.parseAppInfo()
                            val icon = ImageView(panel.activity).apply {
                                enableOutlineClip()
                                scaleType = ImageView.ScaleType.FIT_CENTER
                                background = Theme.createRoundedDrawable(Theme.colorBackground, 24, 0)
                                val lift = Theme.dpToFloatPx(4)
                                // elevation is a property from API 21 onward, so it is set only
                                // when SdkVersion reports Lollipop support.
                                if (SdkVersion.supportsLollipop) elevation = lift
                            }
                            AppIconLoader.loadAppIcon(app, ImageSetter(icon, 8))

                            val state = app.versionState()
                            val updateBadge = if (state == UpdateState.OLDER) {
                                createText(panel.activity, "可更新", 18, Theme.colorAccent, BOLD).apply {
                                    background = Theme.createRoundedDrawable(Theme.colorScrim, 999, 0)
                                    setPadding(12.dpToPx(), 4.dpToPx(), 12.dpToPx(), 4.dpToPx())
                                }
                            } else if (state == UpdateState.SAME || state == UpdateState.NEWER) {
                                createText(panel.activity, "✓ 已安装", 18, Theme.colorSuccess, MED).apply {
                                    background = Theme.createRoundedDrawable(0, 999, 0)
                                    setPadding(12.dpToPx(), 4.dpToPx(), 12.dpToPx(), 4.dpToPx())
                                }
                            } else null

                            // Each label starts with a glyph and a space, and drop(2) removes
                            // those two characters. For example, "↻ 更新" becomes "更新".
                            val actionText = when (state) {
                                UpdateState.SAME, UpdateState.NEWER -> "▶ 打开"
                                UpdateState.OLDER -> "↻ 更新"
                                else -> "↓ 查看"
                            }.drop(2)
                            val actionLabel = createText(panel.activity, actionText, 21, Theme.colorAccent, MED).apply {
                                gravity = Gravity.CENTER
                                background = Theme.createRoundedDrawable(0xFFF5B22B.toInt(), 999, 0)
                                setPadding(24.dpToPx(), 13.dpToPx(), 24.dpToPx(), 13.dpToPx())
                                // actionLabel starts invisible. It shares the wrapper's end-centred
                                // slot with the arrow, and both views are passed to
                                // CountLabelToggle.
                                alpha = 0f
                            }
                            val iconArrow = createText(panel.activity, "›", 38, Theme.colorDivider, LIGHT).apply { gravity = Gravity.END or Gravity.CENTER_VERTICAL }
                            val actionWrapper = FrameLayout(panel.activity).apply {
                                addView(iconArrow, FrameLayout.LayoutParams(-2, -2, Gravity.END or Gravity.CENTER_VERTICAL))
                                addView(actionLabel, FrameLayout.LayoutParams(-2, -2, Gravity.END or Gravity.CENTER_VERTICAL))
                            }

                            val row = horizontalLayoutAuto(panel.activity, 24, 2).apply {
                                setPadding(24.dpToPx(), 0, 26.dpToPx(), 0)
                                clipChildren = false
                                addView(icon, linearParams(90.dpToPx(), 90.dpToPx()))
                                addView(verticalLayoutAuto(panel.activity, 8, 2).apply {
                                    addView(horizontalLayoutAuto(panel.activity, 12, 2).apply {
                                        addView(createText(panel.activity, app.name, 31, Theme.colorAccent, MED))
                                        updateBadge?.let { addView(it) }
                                    })

                                    // Highlight the part of each token that the typed query covers
                                    val tokensText = SpannableStringBuilder()
                                    // The query is consumed from the left as tokens match. Each
                                    // token's match length is cut off the front of the remaining
                                    // query, so later tokens are compared only with what is left.
                                    var remainingQuery = lowerQuery
                                    for ((tokenIndex, token) in (app.tokens as List<String>).withIndex()) {
                                        if (tokenIndex > 0) tokensText.append(' ')
                                        val pos = tokensText.length
                                        // Only the displayed word gets an uppercase first letter.
                                        // Matching uses token as-is, and the span starts at
                                        // the same offset pos.
                                        val word = if (token.isNotEmpty()) token[0].uppercase() + token.substring(1) else token
                                        tokensText.append(word)
                                        // Worked example: query "ys" against tokens "ying" and
                                        // "shi". For "ying", neither string is a prefix of the
                                        // other, but the first letters match, so 1 letter is
                                        // highlighted and "s" remains. Then "shi" starts with "s",
                                        // so 1 more letter is highlighted. A token with no match
                                        // clears the query, which stops highlighting for the rest
                                        // of the row.
                                        val matchLen = when {
                                            remainingQuery.isEmpty() -> 0
                                            // An empty token is caught here, because every string
                                            // starts with "". That gives a match length of 0, so
                                            // the token[0] comparison below is never reached for an
                                            // empty token.
                                            remainingQuery.startsWith(token) -> token.length
                                            token.startsWith(remainingQuery) -> remainingQuery.length
                                            remainingQuery[0] == token[0] -> 1
                                            else -> { remainingQuery = ""; 0 }
                                        }
                                        if (matchLen > 0) {
                                            tokensText.setSpan(BackgroundColorSpan(Theme.colorShadow), pos, pos + matchLen, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                                            tokensText.setSpan(ForegroundColorSpan(Theme.colorAccent), pos, pos + matchLen, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                                            remainingQuery = remainingQuery.drop(matchLen)
                                        }
                                    }
                                    addView(createStyledText(panel.activity, tokensText, 21, Theme.colorOutline, REG, letterSpacing = 0.02f))
                                }, LinearLayout.LayoutParams(0, -2, 1f))

                                addView(verticalLayout(panel.activity, 4, Gravity.END).apply {
                                    addView(createStyledText(panel.activity, "口令", 18, Theme.colorDivider, MED, letterSpacing = 0.08f))
                                    // Apps without a code show an empty string.
                                    addView(createStyledText(panel.activity, app.code ?: "", 32, Theme.colorAccent, MED, letterSpacing = 0.12f).apply {
                                        if (SdkVersion.supportsLollipop) enableTabularNumbers()
                                    })
                                }, linearParams(126.dpToPx(), -2))

                                addView(actionWrapper, linearParams(144.dpToPx(), 56.dpToPx()))
                                applyFocusStyle(TileSpecs.createDefaultSpec(28, 1.03f,
                                    0, CountLabelToggle(actionLabel, iconArrow, panel, position, total), 12))
                                // The click is routed to ActionClickListener with this app, the
                                // panel and kind 10.
                                setOnClickListener(ActionClickListener(app, panel, 10))
                            }
                            // resultViews is kept in the same order as resultContainer's rows.
                            panel.resultViews.add(row)
                            panel.resultContainer.addView(row, linearParams(-1, 136.dpToPx()))
                        }

                        // When no collection matched, the first collection from the response is
                        // still shown after the rows, passed the first result's name. In this
                        // branch results cannot be empty, because the empty case was handled
                        // above.
                        if (collectionsMatched.isEmpty()) {
                            val first = collections.firstOrNull()
                            if (first != null) {
                                panel.addCollectionCard(results.first().optString("name"), first)
                            }
                        }
                    }
                }
                // On failure the title and subtitle show the error, and the old rows are cleared.
                // The scroll position is left as it was.
                val error = result.exceptionOrNull()
                if (error != null) {
                    panel.titleText.text = "搜索失败"
                    panel.subtitleText.text = error.message ?: ""
                    panel.resultContainer.removeAllViews()
                    panel.resultViews.clear()
                }
            }
        }
    }
}
