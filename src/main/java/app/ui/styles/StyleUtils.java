/*
 * Keeps a process-wide pool of Segment items, which obtain and recycle share through poolHead and
 * poolSize, next to constant arrays of attribute ids and a few standalone helpers. recycle pushes
 * an unlinked, unshared item onto the front of a singly linked list threaded through next, and
 * obtain pops from that front, so items come back last-in, first-out. Both methods hold the
 * StyleUtils class lock while they touch the list. Each pooled item counts 8192 toward a 65536
 * cap, which limits the pool to eight items. newItemList and createDispatcher serve the two
 * implemented interfaces, while interleave, wrapExecutor and reportFailure use no shared state.
 */
package app.ui.styles;

import java.util.ArrayList;
import java.util.Objects;
import java.util.concurrent.Executor;

import callback.LabeledCallback;

import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.MoreExecutors;

import concurrent.BaseFuture;
import concurrent.CallbackExecutors;
import concurrent.FutureAwareExecutor;

import factory.ItemListFactory;

import flags.FlagRegistry;

import layout.ItemBounds;

import supply.DispatcherSupplier;

/**
 * Holds the attribute id arrays used to read styled values, plus a static pool of
 * Segment items guarded by the class lock.
 */
public class StyleUtils implements ItemListFactory, DispatcherSupplier {
    /**
     * Each array's order fixes the index at which a reader of styled values finds each entry, so
     * inserting, removing or reordering ids shifts every later index. This array holds only app
     * ids in alphabetical order, 29 in all, so title is at index 27 and titleTextStyle is last at
     * 28.
     */
    public static final int[] ActionBarAttrs = {com.dordafen.travel.amsterdam.R.attr.background, com.dordafen.travel.amsterdam.R.attr.backgroundSplit, com.dordafen.travel.amsterdam.R.attr.backgroundStacked, com.dordafen.travel.amsterdam.R.attr.contentInsetEnd, com.dordafen.travel.amsterdam.R.attr.contentInsetEndWithActions, com.dordafen.travel.amsterdam.R.attr.contentInsetLeft, com.dordafen.travel.amsterdam.R.attr.contentInsetRight, com.dordafen.travel.amsterdam.R.attr.contentInsetStart, com.dordafen.travel.amsterdam.R.attr.contentInsetStartWithNavigation, com.dordafen.travel.amsterdam.R.attr.customNavigationLayout, com.dordafen.travel.amsterdam.R.attr.displayOptions, com.dordafen.travel.amsterdam.R.attr.divider, com.dordafen.travel.amsterdam.R.attr.elevation, com.dordafen.travel.amsterdam.R.attr.height, com.dordafen.travel.amsterdam.R.attr.hideOnContentScroll, com.dordafen.travel.amsterdam.R.attr.homeAsUpIndicator, com.dordafen.travel.amsterdam.R.attr.homeLayout, com.dordafen.travel.amsterdam.R.attr.icon, com.dordafen.travel.amsterdam.R.attr.indeterminateProgressStyle, com.dordafen.travel.amsterdam.R.attr.itemPadding, com.dordafen.travel.amsterdam.R.attr.logo, com.dordafen.travel.amsterdam.R.attr.navigationMode, com.dordafen.travel.amsterdam.R.attr.popupTheme, com.dordafen.travel.amsterdam.R.attr.progressBarPadding, com.dordafen.travel.amsterdam.R.attr.progressBarStyle, com.dordafen.travel.amsterdam.R.attr.subtitle, com.dordafen.travel.amsterdam.R.attr.subtitleTextStyle, com.dordafen.travel.amsterdam.R.attr.title, com.dordafen.travel.amsterdam.R.attr.titleTextStyle};
    /**
     * height is at index 3 here but at 13 in ActionBarAttrs, so an index is valid only for the
     * array it was taken from, even when the same attribute appears in both.
     */
    public static final int[] ActionModeAttrs = {com.dordafen.travel.amsterdam.R.attr.background, com.dordafen.travel.amsterdam.R.attr.backgroundSplit, com.dordafen.travel.amsterdam.R.attr.closeItemLayout, com.dordafen.travel.amsterdam.R.attr.height, com.dordafen.travel.amsterdam.R.attr.subtitleTextStyle, com.dordafen.travel.amsterdam.R.attr.titleTextStyle};
    /**
     * The one platform id, android.R.attr.layout, sits at index 0, ahead of the seven app ids,
     * which follow in alphabetical order.
     */
    public static final int[] AlertDialogAttrs = {android.R.attr.layout, com.dordafen.travel.amsterdam.R.attr.buttonIconDimen, com.dordafen.travel.amsterdam.R.attr.buttonPanelSideLayout, com.dordafen.travel.amsterdam.R.attr.listItemLayout, com.dordafen.travel.amsterdam.R.attr.listLayout, com.dordafen.travel.amsterdam.R.attr.multiChoiceItemLayout, com.dordafen.travel.amsterdam.R.attr.showTitle, com.dordafen.travel.amsterdam.R.attr.singleChoiceItemLayout};
    /**
     * A single entry, so 0 is the only valid index.
     */
    public static final int[] AllowStackingAttrs = {com.dordafen.travel.amsterdam.R.attr.allowStacking};
    /**
     * Both the platform src and the app srcCompat ids are present, at indices 0 and 1, so a reader
     * can look for either one in a single lookup.
     */
    public static final int[] AppCompatImageViewAttrs = {android.R.attr.src, com.dordafen.travel.amsterdam.R.attr.srcCompat, com.dordafen.travel.amsterdam.R.attr.tint, com.dordafen.travel.amsterdam.R.attr.tintMode};
    public static final int[] AppCompatSeekBarAttrs = {android.R.attr.thumb, com.dordafen.travel.amsterdam.R.attr.tickMark, com.dordafen.travel.amsterdam.R.attr.tickMarkTint, com.dordafen.travel.amsterdam.R.attr.tickMarkTintMode};
    /**
     * Holds only platform ids; drawableStart and drawableEnd come at indices 5 and 6, after
     * textAppearance and the four edge drawables.
     */
    public static final int[] AppCompatTextHelperAttrs = {android.R.attr.textAppearance, android.R.attr.drawableTop, android.R.attr.drawableBottom, android.R.attr.drawableLeft, android.R.attr.drawableRight, android.R.attr.drawableStart, android.R.attr.drawableEnd};
    /**
     * Only textAppearance, at index 0, is a platform id; the app ids after it are in alphabetical
     * order.
     */
    public static final int[] AppCompatTextViewAttrs = {android.R.attr.textAppearance, com.dordafen.travel.amsterdam.R.attr.autoSizeMaxTextSize, com.dordafen.travel.amsterdam.R.attr.autoSizeMinTextSize, com.dordafen.travel.amsterdam.R.attr.autoSizePresetSizes, com.dordafen.travel.amsterdam.R.attr.autoSizeStepGranularity, com.dordafen.travel.amsterdam.R.attr.autoSizeTextType, com.dordafen.travel.amsterdam.R.attr.drawableBottomCompat, com.dordafen.travel.amsterdam.R.attr.drawableEndCompat, com.dordafen.travel.amsterdam.R.attr.drawableLeftCompat, com.dordafen.travel.amsterdam.R.attr.drawableRightCompat, com.dordafen.travel.amsterdam.R.attr.drawableStartCompat, com.dordafen.travel.amsterdam.R.attr.drawableTint, com.dordafen.travel.amsterdam.R.attr.drawableTintMode, com.dordafen.travel.amsterdam.R.attr.drawableTopCompat, com.dordafen.travel.amsterdam.R.attr.emojiCompatEnabled, com.dordafen.travel.amsterdam.R.attr.firstBaselineToTopHeight, com.dordafen.travel.amsterdam.R.attr.fontFamily, com.dordafen.travel.amsterdam.R.attr.fontVariationSettings, com.dordafen.travel.amsterdam.R.attr.lastBaselineToBottomHeight, com.dordafen.travel.amsterdam.R.attr.lineHeight, com.dordafen.travel.amsterdam.R.attr.textAllCaps, com.dordafen.travel.amsterdam.R.attr.textLocale};
    /**
     * The two platform ids, windowIsFloating and windowAnimationStyle, occupy indices 0 and 1; the
     * app ids follow alphabetically, ending with windowNoTitle.
     */
    public static final int[] AppCompatThemeAttrs = {android.R.attr.windowIsFloating, android.R.attr.windowAnimationStyle, com.dordafen.travel.amsterdam.R.attr.actionBarDivider, com.dordafen.travel.amsterdam.R.attr.actionBarItemBackground, com.dordafen.travel.amsterdam.R.attr.actionBarPopupTheme, com.dordafen.travel.amsterdam.R.attr.actionBarSize, com.dordafen.travel.amsterdam.R.attr.actionBarSplitStyle, com.dordafen.travel.amsterdam.R.attr.actionBarStyle, com.dordafen.travel.amsterdam.R.attr.actionBarTabBarStyle, com.dordafen.travel.amsterdam.R.attr.actionBarTabStyle, com.dordafen.travel.amsterdam.R.attr.actionBarTabTextStyle, com.dordafen.travel.amsterdam.R.attr.actionBarTheme, com.dordafen.travel.amsterdam.R.attr.actionBarWidgetTheme, com.dordafen.travel.amsterdam.R.attr.actionButtonStyle, com.dordafen.travel.amsterdam.R.attr.actionDropDownStyle, com.dordafen.travel.amsterdam.R.attr.actionMenuTextAppearance, com.dordafen.travel.amsterdam.R.attr.actionMenuTextColor, com.dordafen.travel.amsterdam.R.attr.actionModeBackground, com.dordafen.travel.amsterdam.R.attr.actionModeCloseButtonStyle, com.dordafen.travel.amsterdam.R.attr.actionModeCloseContentDescription, com.dordafen.travel.amsterdam.R.attr.actionModeCloseDrawable, com.dordafen.travel.amsterdam.R.attr.actionModeCopyDrawable, com.dordafen.travel.amsterdam.R.attr.actionModeCutDrawable, com.dordafen.travel.amsterdam.R.attr.actionModeFindDrawable, com.dordafen.travel.amsterdam.R.attr.actionModePasteDrawable, com.dordafen.travel.amsterdam.R.attr.actionModePopupWindowStyle, com.dordafen.travel.amsterdam.R.attr.actionModeSelectAllDrawable, com.dordafen.travel.amsterdam.R.attr.actionModeShareDrawable, com.dordafen.travel.amsterdam.R.attr.actionModeSplitBackground, com.dordafen.travel.amsterdam.R.attr.actionModeStyle, com.dordafen.travel.amsterdam.R.attr.actionModeTheme, com.dordafen.travel.amsterdam.R.attr.actionModeWebSearchDrawable, com.dordafen.travel.amsterdam.R.attr.actionOverflowButtonStyle, com.dordafen.travel.amsterdam.R.attr.actionOverflowMenuStyle, com.dordafen.travel.amsterdam.R.attr.activityChooserViewStyle, com.dordafen.travel.amsterdam.R.attr.alertDialogButtonGroupStyle, com.dordafen.travel.amsterdam.R.attr.alertDialogCenterButtons, com.dordafen.travel.amsterdam.R.attr.alertDialogStyle, com.dordafen.travel.amsterdam.R.attr.alertDialogTheme, com.dordafen.travel.amsterdam.R.attr.autoCompleteTextViewStyle, com.dordafen.travel.amsterdam.R.attr.borderlessButtonStyle, com.dordafen.travel.amsterdam.R.attr.buttonBarButtonStyle, com.dordafen.travel.amsterdam.R.attr.buttonBarNegativeButtonStyle, com.dordafen.travel.amsterdam.R.attr.buttonBarNeutralButtonStyle, com.dordafen.travel.amsterdam.R.attr.buttonBarPositiveButtonStyle, com.dordafen.travel.amsterdam.R.attr.buttonBarStyle, com.dordafen.travel.amsterdam.R.attr.buttonStyle, com.dordafen.travel.amsterdam.R.attr.buttonStyleSmall, com.dordafen.travel.amsterdam.R.attr.checkboxStyle, com.dordafen.travel.amsterdam.R.attr.checkedTextViewStyle, com.dordafen.travel.amsterdam.R.attr.colorAccent, com.dordafen.travel.amsterdam.R.attr.colorBackgroundFloating, com.dordafen.travel.amsterdam.R.attr.colorButtonNormal, com.dordafen.travel.amsterdam.R.attr.colorControlActivated, com.dordafen.travel.amsterdam.R.attr.colorControlHighlight, com.dordafen.travel.amsterdam.R.attr.colorControlNormal, com.dordafen.travel.amsterdam.R.attr.colorError, com.dordafen.travel.amsterdam.R.attr.colorPrimary, com.dordafen.travel.amsterdam.R.attr.colorPrimaryDark, com.dordafen.travel.amsterdam.R.attr.colorSwitchThumbNormal, com.dordafen.travel.amsterdam.R.attr.controlBackground, com.dordafen.travel.amsterdam.R.attr.dialogCornerRadius, com.dordafen.travel.amsterdam.R.attr.dialogPreferredPadding, com.dordafen.travel.amsterdam.R.attr.dialogTheme, com.dordafen.travel.amsterdam.R.attr.dividerHorizontal, com.dordafen.travel.amsterdam.R.attr.dividerVertical, com.dordafen.travel.amsterdam.R.attr.dropDownListViewStyle, com.dordafen.travel.amsterdam.R.attr.dropdownListPreferredItemHeight, com.dordafen.travel.amsterdam.R.attr.editTextBackground, com.dordafen.travel.amsterdam.R.attr.editTextColor, com.dordafen.travel.amsterdam.R.attr.editTextStyle, com.dordafen.travel.amsterdam.R.attr.homeAsUpIndicator, com.dordafen.travel.amsterdam.R.attr.imageButtonStyle, com.dordafen.travel.amsterdam.R.attr.listChoiceBackgroundIndicator, com.dordafen.travel.amsterdam.R.attr.listChoiceIndicatorMultipleAnimated, com.dordafen.travel.amsterdam.R.attr.listChoiceIndicatorSingleAnimated, com.dordafen.travel.amsterdam.R.attr.listDividerAlertDialog, com.dordafen.travel.amsterdam.R.attr.listMenuViewStyle, com.dordafen.travel.amsterdam.R.attr.listPopupWindowStyle, com.dordafen.travel.amsterdam.R.attr.listPreferredItemHeight, com.dordafen.travel.amsterdam.R.attr.listPreferredItemHeightLarge, com.dordafen.travel.amsterdam.R.attr.listPreferredItemHeightSmall, com.dordafen.travel.amsterdam.R.attr.listPreferredItemPaddingEnd, com.dordafen.travel.amsterdam.R.attr.listPreferredItemPaddingLeft, com.dordafen.travel.amsterdam.R.attr.listPreferredItemPaddingRight, com.dordafen.travel.amsterdam.R.attr.listPreferredItemPaddingStart, com.dordafen.travel.amsterdam.R.attr.panelBackground, com.dordafen.travel.amsterdam.R.attr.panelMenuListTheme, com.dordafen.travel.amsterdam.R.attr.panelMenuListWidth, com.dordafen.travel.amsterdam.R.attr.popupMenuStyle, com.dordafen.travel.amsterdam.R.attr.popupWindowStyle, com.dordafen.travel.amsterdam.R.attr.radioButtonStyle, com.dordafen.travel.amsterdam.R.attr.ratingBarStyle, com.dordafen.travel.amsterdam.R.attr.ratingBarStyleIndicator, com.dordafen.travel.amsterdam.R.attr.ratingBarStyleSmall, com.dordafen.travel.amsterdam.R.attr.searchViewStyle, com.dordafen.travel.amsterdam.R.attr.seekBarStyle, com.dordafen.travel.amsterdam.R.attr.selectableItemBackground, com.dordafen.travel.amsterdam.R.attr.selectableItemBackgroundBorderless, com.dordafen.travel.amsterdam.R.attr.spinnerDropDownItemStyle, com.dordafen.travel.amsterdam.R.attr.spinnerStyle, com.dordafen.travel.amsterdam.R.attr.switchStyle, com.dordafen.travel.amsterdam.R.attr.textAppearanceLargePopupMenu, com.dordafen.travel.amsterdam.R.attr.textAppearanceListItem, com.dordafen.travel.amsterdam.R.attr.textAppearanceListItemSecondary, com.dordafen.travel.amsterdam.R.attr.textAppearanceListItemSmall, com.dordafen.travel.amsterdam.R.attr.textAppearancePopupMenuHeader, com.dordafen.travel.amsterdam.R.attr.textAppearanceSearchResultSubtitle, com.dordafen.travel.amsterdam.R.attr.textAppearanceSearchResultTitle, com.dordafen.travel.amsterdam.R.attr.textAppearanceSmallPopupMenu, com.dordafen.travel.amsterdam.R.attr.textColorAlertDialogListItem, com.dordafen.travel.amsterdam.R.attr.textColorSearchUrl, com.dordafen.travel.amsterdam.R.attr.toolbarNavigationButtonStyle, com.dordafen.travel.amsterdam.R.attr.toolbarStyle, com.dordafen.travel.amsterdam.R.attr.tooltipForegroundColor, com.dordafen.travel.amsterdam.R.attr.tooltipFrameBackground, com.dordafen.travel.amsterdam.R.attr.viewInflaterClass, com.dordafen.travel.amsterdam.R.attr.windowActionBar, com.dordafen.travel.amsterdam.R.attr.windowActionBarOverlay, com.dordafen.travel.amsterdam.R.attr.windowActionModeOverlay, com.dordafen.travel.amsterdam.R.attr.windowFixedHeightMajor, com.dordafen.travel.amsterdam.R.attr.windowFixedHeightMinor, com.dordafen.travel.amsterdam.R.attr.windowFixedWidthMajor, com.dordafen.travel.amsterdam.R.attr.windowFixedWidthMinor, com.dordafen.travel.amsterdam.R.attr.windowMinWidthMajor, com.dordafen.travel.amsterdam.R.attr.windowMinWidthMinor, com.dordafen.travel.amsterdam.R.attr.windowNoTitle};
    public static final int[] CheckedTextViewAttrs = {android.R.attr.checkMark, com.dordafen.travel.amsterdam.R.attr.checkMarkCompat, com.dordafen.travel.amsterdam.R.attr.checkMarkTint, com.dordafen.travel.amsterdam.R.attr.checkMarkTintMode};
    public static final int[] CompoundButtonAttrs = {android.R.attr.button, com.dordafen.travel.amsterdam.R.attr.buttonCompat, com.dordafen.travel.amsterdam.R.attr.buttonTint, com.dordafen.travel.amsterdam.R.attr.buttonTintMode};
    public static final int[] CoordinatorLayoutAttrs = {com.dordafen.travel.amsterdam.R.attr.keylines, com.dordafen.travel.amsterdam.R.attr.statusBarBackground};
    /**
     * layout_gravity is the platform id at index 0, the same id that is the sole entry of
     * FrameLayoutParamsAttrs.
     */
    public static final int[] CoordinatorLayoutParamsAttrs = {android.R.attr.layout_gravity, com.dordafen.travel.amsterdam.R.attr.layout_anchor, com.dordafen.travel.amsterdam.R.attr.layout_anchorGravity, com.dordafen.travel.amsterdam.R.attr.layout_behavior, com.dordafen.travel.amsterdam.R.attr.layout_dodgeInsetEdges, com.dordafen.travel.amsterdam.R.attr.layout_insetEdge, com.dordafen.travel.amsterdam.R.attr.layout_keyline};
    public static final int[] FrameLayoutParamsAttrs = {android.R.attr.layout_gravity};
    /**
     * The class declares no constructor, so creating this shared instance during static
     * initialisation does no work and reads none of the arrays around it.
     */
    public static final StyleUtils INSTANCE = new StyleUtils();
    /**
     * Five platform ids come first, then four app ids, so the app's divider is at index 5.
     */
    public static final int[] LinearLayoutCompatAttrs = {android.R.attr.gravity, android.R.attr.orientation, android.R.attr.baselineAligned, android.R.attr.baselineAlignedChildIndex, android.R.attr.weightSum, com.dordafen.travel.amsterdam.R.attr.divider, com.dordafen.travel.amsterdam.R.attr.dividerPadding, com.dordafen.travel.amsterdam.R.attr.measureWithLargestChild, com.dordafen.travel.amsterdam.R.attr.showDividers};
    public static final int[] ListPopupWindowAttrs = {android.R.attr.dropDownHorizontalOffset, android.R.attr.dropDownVerticalOffset};
    /**
     * enabled and id are at indices 0 and 1 here, but at 1 and 2 in MenuItemAttrs, where icon
     * comes first.
     */
    public static final int[] MenuGroupAttrs = {android.R.attr.enabled, android.R.attr.id, android.R.attr.visible, android.R.attr.menuCategory, android.R.attr.orderInCategory, android.R.attr.checkableBehavior};
    /**
     * Thirteen platform ids, ending with onClick at index 12, come before the app ids.
     */
    public static final int[] MenuItemAttrs = {android.R.attr.icon, android.R.attr.enabled, android.R.attr.id, android.R.attr.checked, android.R.attr.visible, android.R.attr.menuCategory, android.R.attr.orderInCategory, android.R.attr.title, android.R.attr.titleCondensed, android.R.attr.alphabeticShortcut, android.R.attr.numericShortcut, android.R.attr.checkable, android.R.attr.onClick, com.dordafen.travel.amsterdam.R.attr.actionLayout, com.dordafen.travel.amsterdam.R.attr.actionProviderClass, com.dordafen.travel.amsterdam.R.attr.actionViewClass, com.dordafen.travel.amsterdam.R.attr.alphabeticModifiers, com.dordafen.travel.amsterdam.R.attr.contentDescription, com.dordafen.travel.amsterdam.R.attr.iconTint, com.dordafen.travel.amsterdam.R.attr.iconTintMode, com.dordafen.travel.amsterdam.R.attr.numericModifiers, com.dordafen.travel.amsterdam.R.attr.showAsAction, com.dordafen.travel.amsterdam.R.attr.tooltipText};
    public static final int[] MenuViewAttrs = {android.R.attr.windowAnimationStyle, android.R.attr.itemTextAppearance, android.R.attr.horizontalDivider, android.R.attr.verticalDivider, android.R.attr.headerBackground, android.R.attr.itemBackground, android.R.attr.itemIconDisabledAlpha, com.dordafen.travel.amsterdam.R.attr.preserveIconSpacing, com.dordafen.travel.amsterdam.R.attr.subMenuArrow};
    public static final int[] MinWidthAttrs = {android.R.attr.minWidth};
    public static final int[] PopupWindowAttrs = {android.R.attr.popupBackground, android.R.attr.popupAnimationStyle, com.dordafen.travel.amsterdam.R.attr.overlapAnchor};
    // Head of the linked list of recycled items and the byte count they stand for
    public static Segment poolHead = null;
    /**
     * recycle and obtain move this value in steps of 8192 together with each push or pop of
     * poolHead, so it stays 8192 times the number of pooled items, from 0 up to 65536.
     */
    public static long poolSize = 0;
    public static final int[] RecycleListViewAttrs = {com.dordafen.travel.amsterdam.R.attr.paddingBottomNoButtons, com.dordafen.travel.amsterdam.R.attr.paddingTopNoTitle};
    /**
     * Seven platform ids, from textAppearance to imeOptions, fill indices 0 to 6 before the app
     * ids.
     */
    public static final int[] SearchViewAttrs = {android.R.attr.textAppearance, android.R.attr.focusable, android.R.attr.maxWidth, android.R.attr.text, android.R.attr.hint, android.R.attr.inputType, android.R.attr.imeOptions, com.dordafen.travel.amsterdam.R.attr.animateMenuItems, com.dordafen.travel.amsterdam.R.attr.animateNavigationIcon, com.dordafen.travel.amsterdam.R.attr.autoShowKeyboard, com.dordafen.travel.amsterdam.R.attr.closeIcon, com.dordafen.travel.amsterdam.R.attr.commitIcon, com.dordafen.travel.amsterdam.R.attr.defaultQueryHint, com.dordafen.travel.amsterdam.R.attr.goIcon, com.dordafen.travel.amsterdam.R.attr.headerLayout, com.dordafen.travel.amsterdam.R.attr.hideNavigationIcon, com.dordafen.travel.amsterdam.R.attr.iconifiedByDefault, com.dordafen.travel.amsterdam.R.attr.layout, com.dordafen.travel.amsterdam.R.attr.queryBackground, com.dordafen.travel.amsterdam.R.attr.queryHint, com.dordafen.travel.amsterdam.R.attr.searchHintIcon, com.dordafen.travel.amsterdam.R.attr.searchIcon, com.dordafen.travel.amsterdam.R.attr.searchPrefixText, com.dordafen.travel.amsterdam.R.attr.submitBackground, com.dordafen.travel.amsterdam.R.attr.suggestionRowLayout, com.dordafen.travel.amsterdam.R.attr.useDrawerArrowDrawable, com.dordafen.travel.amsterdam.R.attr.voiceIcon};
    public static final int[] SpinnerAttrs = {android.R.attr.entries, android.R.attr.popupBackground, android.R.attr.prompt, android.R.attr.dropDownWidth, com.dordafen.travel.amsterdam.R.attr.popupTheme};
    /**
     * stickyFooter is at index 0 and stickyHeader at index 1.
     */
    public static final int[] StickyAttrs = {com.dordafen.travel.amsterdam.R.attr.stickyFooter, com.dordafen.travel.amsterdam.R.attr.stickyHeader};
    /**
     * android.R.attr.fontFamily at index 10 and the app's fontFamily at index 12 are distinct ids,
     * so both slots exist and each can be read separately.
     */
    public static final int[] TextAppearanceAttrs = {android.R.attr.textSize, android.R.attr.typeface, android.R.attr.textStyle, android.R.attr.textColor, android.R.attr.textColorHint, android.R.attr.textColorLink, android.R.attr.shadowColor, android.R.attr.shadowDx, android.R.attr.shadowDy, android.R.attr.shadowRadius, android.R.attr.fontFamily, android.R.attr.textFontWeight, com.dordafen.travel.amsterdam.R.attr.fontFamily, com.dordafen.travel.amsterdam.R.attr.fontVariationSettings, com.dordafen.travel.amsterdam.R.attr.textAllCaps, com.dordafen.travel.amsterdam.R.attr.textLocale};
    /**
     * gravity and minHeight are the platform ids at indices 0 and 1; contentInsetEnd is therefore
     * at index 5 here, not 3 as in ActionBarAttrs.
     */
    public static final int[] ToolbarAttrs = {android.R.attr.gravity, android.R.attr.minHeight, com.dordafen.travel.amsterdam.R.attr.buttonGravity, com.dordafen.travel.amsterdam.R.attr.collapseContentDescription, com.dordafen.travel.amsterdam.R.attr.collapseIcon, com.dordafen.travel.amsterdam.R.attr.contentInsetEnd, com.dordafen.travel.amsterdam.R.attr.contentInsetEndWithActions, com.dordafen.travel.amsterdam.R.attr.contentInsetLeft, com.dordafen.travel.amsterdam.R.attr.contentInsetRight, com.dordafen.travel.amsterdam.R.attr.contentInsetStart, com.dordafen.travel.amsterdam.R.attr.contentInsetStartWithNavigation, com.dordafen.travel.amsterdam.R.attr.logo, com.dordafen.travel.amsterdam.R.attr.logoDescription, com.dordafen.travel.amsterdam.R.attr.maxButtonHeight, com.dordafen.travel.amsterdam.R.attr.menu, com.dordafen.travel.amsterdam.R.attr.navigationContentDescription, com.dordafen.travel.amsterdam.R.attr.navigationIcon, com.dordafen.travel.amsterdam.R.attr.popupTheme, com.dordafen.travel.amsterdam.R.attr.subtitle, com.dordafen.travel.amsterdam.R.attr.subtitleTextAppearance, com.dordafen.travel.amsterdam.R.attr.subtitleTextColor, com.dordafen.travel.amsterdam.R.attr.title, com.dordafen.travel.amsterdam.R.attr.titleMargin, com.dordafen.travel.amsterdam.R.attr.titleMarginBottom, com.dordafen.travel.amsterdam.R.attr.titleMarginEnd, com.dordafen.travel.amsterdam.R.attr.titleMarginStart, com.dordafen.travel.amsterdam.R.attr.titleMarginTop, com.dordafen.travel.amsterdam.R.attr.titleMargins, com.dordafen.travel.amsterdam.R.attr.titleTextAppearance, com.dordafen.travel.amsterdam.R.attr.titleTextColor};
    public static final int[] ViewBackgroundHelperAttrs = {android.R.attr.background, com.dordafen.travel.amsterdam.R.attr.backgroundTint, com.dordafen.travel.amsterdam.R.attr.backgroundTintMode};
    public static final int[] ViewStubAttrs = {android.R.attr.id, android.R.attr.layout, android.R.attr.inflatedId};
    /**
     * theme appears twice: the platform id at index 0 and the app id at index 4.
     */
    public static final int[] ViewStubCompatAttrs = {android.R.attr.theme, android.R.attr.focusable, com.dordafen.travel.amsterdam.R.attr.paddingEnd, com.dordafen.travel.amsterdam.R.attr.paddingStart, com.dordafen.travel.amsterdam.R.attr.theme};

    // Alternates the characters of both strings; the first may be at most one character longer
    public static String interleave(String first, String second) {
        // A null argument throws NullPointerException here, when length() is called. Example:
        // ("abc", "de") gives a distance of 1 and passes; ("a", "bc") gives -1 and is rejected.
        int distance = first.length() - second.length();
        if (distance < 0 || distance > 1) {
            throw new IllegalArgumentException("Invalid input received");
        }
        // The capacity equals the exact length of the result, so the builder never has to grow.
        StringBuilder sb = new StringBuilder(first.length() + second.length());
        int i = 0;
        // Only the length of first drives the loop, which is why second may not be longer: its
        // extra characters would never be visited.
        while (i < first.length()) {
            sb.append(first.charAt(i));
            // This is false only on the last pass when first is one character longer. For ("abc",
            // "de"), the third pass appends 'c' alone, giving "adbec".
            if (second.length() > i) {
                sb.append(second.charAt(i));
            }
            i++;
        }
        // Two empty strings pass the check with distance 0, and the loop never runs, so the result
        // is an empty string.
        return sb.toString();
    }

    public void placeItem(ItemBounds size, float x, float width) {
        throw null;
    }

    // Returns an unlinked, unshared item to the pool unless the pool is full
    public static void recycle(Segment item) {
        // Both link fields must be null, or IllegalArgumentException is thrown before the lock is
        // taken; a null item throws NullPointerException here instead.
        if (!(item.next == null && item.prev == null)) {
            throw new IllegalArgumentException();
        }
        // Shared items are dropped without error and are not counted, so obtain never hands them
        // out again.
        if (item.shared) {
            return;
        }
        // This is the same class lock that obtain takes, so a push and a pop can never interleave
        // their updates to poolHead and poolSize.
        synchronized (StyleUtils.class) {
            // Each item adds a flat 8192, whatever its pos and limit were.
            long newSize = poolSize + 8192L;
            // Example: with seven items, poolSize is 57344; adding 8192 gives 65536, which is not
            // above the cap, so the item is kept. With eight items the sum is 73728, so the item
            // is dropped and poolSize is unchanged.
            if (newSize > 65536L) {
                return;
            }
            // The count is raised only after the cap check passes, so a rejected item leaves it
            // untouched.
            poolSize = newSize;
            // Pushes onto the front; prev needs no reset because the precondition already required
            // it to be null.
            item.next = poolHead;
            // obtain does not reset limit and pos, so clearing them here is what makes every
            // pooled item come back with both at zero.
            item.limit = 0;
            item.pos = 0;
            // The item becomes the head only after its fields are set, and still under the lock.
            poolHead = item;
        }
    }

    public static Executor wrapExecutor(Executor executor, BaseFuture future) {
        // A null executor throws NullPointerException before any comparison.
        Objects.requireNonNull(executor);
        // This is an identity check against Guava's direct-executor singleton. That executor runs
        // tasks on the calling thread, so it is returned unwrapped and the future is not attached.
        if (executor == MoreExecutors.directExecutor()) {
            return executor;
        }
        // Every other executor gets a new FutureAwareExecutor built around it and the given future
        // on each call; no wrapper is reused.
        return new FutureAwareExecutor(executor, future);
    }

    public void setActive(boolean active) {
    }

    public void setPaused(boolean paused) {
    }

    @Override
    public Object createDispatcher() {
        // current() is looked up on every call, not cached, so the result reflects the registry at
        // the moment of the call.
        return FlagRegistry.shared.current().value();
    }

    @Override // ItemListFactory
    public Object newItemList() {
        // A new raw ArrayList is built on every call, so no two callers share a list.
        return new ArrayList();
    }

    // Takes an item from the pool, or creates one when the pool is empty
    public static Segment obtain() {
        // This is the lock recycle uses, so a pop cannot observe a half-finished push.
        synchronized (StyleUtils.class) {
            Segment item = poolHead;
            if (item != null) {
                // Pops the head. The first item ever pooled was linked to a null head, so popping
                // the last remaining item leaves poolHead null.
                poolHead = item.next;
                // Clearing next lets the returned item meet recycle's precondition again; prev was
                // already null when the item was pooled.
                item.next = null;
                // Example: popping from a pool at 16384 leaves 8192, one item.
                poolSize -= 8192L;
                return item;
            }
        }
        // The new Segment is built after the lock is released, so allocation never holds up
        // threads waiting on the pool.
        return new Segment();
    }

    public static void reportFailure(ListenableFuture future, String what) {
        // Guava's addCallback registers a LabeledCallback that is labelled with what and runs once
        // the future completes, on CallbackExecutors.defaultExecutor. This method returns at once
        // and never waits on the future.
        Futures.addCallback(future, new LabeledCallback(what, 3), CallbackExecutors.defaultExecutor);
    }
}
