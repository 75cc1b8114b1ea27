/*
 * Shows a focusable dropdown of languages as tappable text rows next to an anchor view. Each call
 * to show rebuilds the content from the given list and bolds the row whose iso code equals the
 * selected one. Tapping a row dismisses the popup and passes that row's iso code, kept in the view
 * tag, to the listener from setLanguageSelectedListener. A listener set after a tap misses it,
 * since only the current one is invoked.
 */
package ui.language

import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.GradientDrawable
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.ScrollView
import androidx.core.content.ContextCompat
import androidx.core.widget.PopupWindowCompat
import com.usercentrics.sdk.ui.components.UCTextView
import dimensions.DimensionUtils
import languages.Language
import resources.Colors
import resources.Ids
import theme.UiTheme

class LanguagePopup(private val context: Context, private val theme: UiTheme) : PopupWindow.OnDismissListener {
  private val popupWindow = PopupWindow()
  private var languageSelectedListener: ((String) -> Unit)? = null

  private fun addLanguageViews(group: ViewGroup, languages: List<Language>, selectedIsoCode: String) {
    languages.forEachIndexed { index, language ->
      val bottomPadding = if (index != languages.lastIndex) verticalPadding else horizontalPadding

      group.addView(createLanguageItem(language, bottomPadding, selectedIsoCode == language.isoCode))
    }
  }

  private fun createContentView(languages: List<Language>, selectedIsoCode: String) = ScrollView(context).apply {
    addView(LinearLayout(context).apply {
      id = Ids.languageList
      orientation = LinearLayout.VERTICAL

      setPaddingRelative(horizontalPadding, verticalPadding, horizontalPadding, verticalPadding)

      addLanguageViews(this, languages, selectedIsoCode)
    })
  }

  private fun createBackground() = GradientDrawable().apply {
    cornerRadius = DimensionUtils.dpToPx(4f, context)

    setColor(theme.colorPalette.layerBackgroundColor ?: Color.WHITE)
    setStroke(DimensionUtils.dpToPx(1, context), theme.colorPalette.tabsBorderColor)
  }

  private fun dismissPopup() {
    popupWindow.dismiss()
  }

  /**
   * Getters convert on each access, so they follow the current context density.
   */
  private val verticalPadding get() = DimensionUtils.dpToPx(16, context)

  private val horizontalPadding get() = DimensionUtils.dpToPx(8, context)

  private fun dismissIfShowing() {
    if (popupWindow.isShowing) {
      dismissPopup()
    }
  }

  private fun createLanguageItem(language: Language, bottomPadding: Int, isSelected: Boolean) = UCTextView(context).apply {
    textSize = 16f
    text = language.fullName
    // The tag holds the iso code that onLanguageItemClicked reads back.
    tag = language.isoCode

    setPaddingRelative(horizontalPadding, horizontalPadding, horizontalPadding, bottomPadding)
    // Falls back to the default text colour when the theme gives none.
    setTextColor(theme.colorPalette.text100 ?: ContextCompat.getColor(context, Colors.textDefault))
    setOnClickListener { onLanguageItemClicked(it) }
    setTypeface(theme.fonts.font, if (isSelected) Typeface.BOLD else Typeface.NORMAL)
  }

  private fun onLanguageItemClicked(view: View) {
    dismissPopup()

    // A row whose tag isn't a String closes the popup without notifying anyone.
    val newLanguageIsoCode = view.tag as? String ?: return

    languageSelectedListener?.invoke(newLanguageIsoCode)
  }

  private fun configurePopup(languages: List<Language>, selectedIsoCode: String) {
    popupWindow.apply {
      // A fresh view tree replaces the previous one on every show.
      contentView = createContentView(languages, selectedIsoCode)
      width = DimensionUtils.dpToPx(200, context)
      height = ViewGroup.LayoutParams.WRAP_CONTENT
      inputMethodMode = PopupWindow.INPUT_METHOD_FROM_FOCUSABLE
      softInputMode = WindowManager.LayoutParams.SOFT_INPUT_STATE_UNCHANGED
      isFocusable = true
      // Together with focusable, a touch outside the popup dismisses it.
      isOutsideTouchable = true
      setOnDismissListener(this@LanguagePopup)
      elevation = DimensionUtils.dpToPx(12f, context)
      setBackgroundDrawable(createBackground())
    }
  }

  /**
   * Closes only if still showing, so repeated dismissal does nothing.
   */
  override fun onDismiss() = dismissIfShowing()

  /**
   * Replaces any earlier listener and returns this popup for chaining.
   */
  fun setLanguageSelectedListener(listener: (String) -> Unit) = apply {
    languageSelectedListener = listener
  }

  fun show(anchor: View, languages: List<Language>, selectedIsoCode: String) {
    configurePopup(languages, selectedIsoCode)

    // An x offset of anchor.width puts the popup's left edge at the anchor's right edge, e.g. 48px
    // right for a 48px-wide anchor.
    PopupWindowCompat.showAsDropDown(popupWindow, anchor, anchor.width, 0, 0)
  }
}
