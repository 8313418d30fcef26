/*
 * Hosts a RichEditor view with a scrollable toolbar of formatting buttons, a font size picker and
 * a slide-in color palette, and keeps them in step. onAttach stores the context and tooltip
 * helper, onCreate resolves the RichEditorSettings from the fragment arguments, and onCreateView
 * inflates the layout, applies those settings and wires each button to the matching editor call.
 * The editor's decoration callback pushes the formatting at the cursor back into the button icons
 * and into the boldActive-style flags and headingLevel, which the click handlers then read and
 * flip. Public methods let the host show or hide the toolbar and the palette, animating them and
 * setting the editor's bottom margin to 0, 42dp or 77dp to match.
 */
package com.cytabex.richeditor;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatDelegate;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import com.cytabex.richeditor.toast.TooltipHelper;

import java.util.List;

/**
 * Relies on the fragment lifecycle order: onAttach must have stored context before onCreateView
 * runs, because building the palette resolves the theme through it and the tooltip and table
 * dialog use it.
 */
public class RichEditorFragment extends Fragment {
    /**
     * Assigned only in onCreateView, so it is null before the view exists; every public method
     * here dereferences it and must not be called earlier.
     */
    public RichEditor editor;
    /**
     * Receives the same background color as the editor, both from the settings and when the editor
     * color mode is picked, so the area around the editor matches it.
     */
    LinearLayout editorRoot;

    /**
     * Toolbar widgets, all looked up from fragment_rich_editor in onCreateView; none can be used
     * before that call.
     */
    ImageButton btnUndo, btnRedo, btnColors;
    ImageButton btnBold, btnItalic, btnUnderline, btnStrikethrough;
    ImageButton btnHeading1, btnHeading2, btnHeading3, btnHeading4, btnHeading5, btnHeading6;
    ImageButton btnSubscript, btnSuperscript;
    ImageButton btnAlignLeft, btnAlignCenter, btnAlignRight, btnAlignJustify;
    ImageButton btnIndent, btnOutdent;
    ImageButton btnBullets, btnNumbers;
    ImageButton btnInsertTable, btnInsertSeparator, btnInsertCheckbox;
    ImageButton btnHideColors, btnTextColor, btnTextBackColor, btnEditorBackColor;
    /**
     * Holds the color swatches built by populateColorPalette; clearColorSelection casts every
     * child to ImageButton, so only those buttons may be added here.
     */
    LinearLayout colorsLayout;
    /**
     * buttonsScroll is reset to its start whenever the toolbar is shown, colorsScroll whenever the
     * palette is hidden.
     */
    HorizontalScrollView buttonsScroll, colorsScroll;
    NumberPicker fontSizePicker;
    /**
     * The whole panel that slides in and out horizontally, as opposed to colorsLayout, which is
     * only the row of swatches inside it.
     */
    LinearLayout colorsPaletteLayout;
    /**
     * The toolbar that slides vertically in showButtonsBar and hideButtonsBar.
     */
    LinearLayout buttonsLayout;
    LinearLayout fixedButtonsLayout;

    /**
     * Holds one of "FONT_COLOR", "FONT_BACK_COLOR" or "COLOR_EDITOR"; a swatch click switches on
     * it and does nothing for any other value. The initial value matches the selected text color
     * icon set in onCreateView.
     */
    private String activeColorMode = "FONT_COLOR";
    /**
     * Set to false as soon as a hide starts but to true only when a show animation ends, so while
     * the palette is sliding in this still reads false.
     */
    public boolean colorsPaletteVisible = false;

    /**
     * Mirrors of the formatting at the cursor: the click handlers flip them straight after sending
     * the command, and the decoration callback overwrites them with what the editor reports.
     */
    Boolean
            boldActive = false,
            italicActive = false,
            underlineActive = false,
            strikethroughActive = false;
    /**
     * 0 means no heading at the cursor, 1 to 6 the heading level reported by the decoration
     * callback; the heading buttons compare against it to choose between setting and removing a
     * heading.
     */
    int headingLevel = 0;

    /**
     * Created in onAttach and used by every long-click handler to show the button's label.
     */
    TooltipHelper tooltipHelper;
    private Context context;

    static {
        // Lets AppCompat load vector drawable resources on older Android versions; as a static
        // block it runs once, when the class is first loaded.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    /**
     * Set by this instance's onCreate from its arguments; onCreateView reads it.
     */
    private RichEditorSettings settings = null;

    /**
     * Each entry is parsed with Color.parseColor every time it is used; its index doubles as the
     * swatch button's id and tag, so adding an entry adds one more swatch at the end of the row.
     */
    private static final String[] colorPalette = {
            "#FFFFFF",
            "#9E9E9E",
            "#000000",
            "#607D8B",

            "#795548",
            "#FF5722",
            "#FF9800",
            "#FFC107",

            "#FFEB3B",
            "#CDDC39",
            "#8BC34A",
            "#4CAF50",

            "#009688",
            "#00BCD4",
            "#03A9F4",
            "#2196F3",

            "#3F51B5",
            "#673AB7",
            "#9C27B0",
            "#E91E63",

            "#FF0000"
    };
    /**
     * Created in onCreateView and used for every dp-to-pixel margin and offset below; it is null
     * until then.
     */
    private ProgressHelper dpHelper;

    // Adds one square button per palette color; clicking it applies the color to the active color mode
    private void populateColorPalette(LinearLayout palette) {
        for (int i = 0; i < colorPalette.length; i++) {
            final int colorIndex = i;

            // Converts 35dp to pixels with the display density, truncated to int; at a density of
            // 2.0 each swatch is 70 by 70 pixels.
            int buttonSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 35, getResources().getDisplayMetrics());

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    buttonSize,
                    buttonSize
            );

            final ImageButton button = new ImageButton(getContext());

            // The tag carries the palette index into the click handler, which reads it back with
            // an int cast.
            button.setId(colorIndex);
            button.setTag(colorIndex);

            TypedValue outValue = new TypedValue();
            context.getTheme().resolveAttribute(android.R.attr.selectableItemBackground, outValue, true);

            // The swatch shows its color as a plain background and has no image until it is
            // selected.
            button.setBackgroundColor(Color.parseColor(colorPalette[colorIndex]));

            palette.addView(button, params);

            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    final ImageButton thisButton = (ImageButton) view;

                    // Clears the check image from every swatch first, so at most one swatch shows
                    // as selected.
                    for (int i = 0; i < palette.getChildCount(); i++) {
                        final ImageButton button = (ImageButton) palette.getChildAt(i);
                        button.setImageResource(android.R.color.transparent);
                    }

                    // The swatch with tag 0 gets the ic_check_n drawable and every other swatch
                    // gets ic_check.
                    thisButton.setImageResource((int) thisButton.getTag() == 0 ? R.drawable.ic_check_n : R.drawable.ic_check);

                    int paletteIndex = (int) thisButton.getTag();

                    // Routes the chosen color by the current mode; a mode string outside the three
                    // cases leaves the editor unchanged.
                    switch (activeColorMode) {
                        case "FONT_COLOR":
                            editor.setTextColor(Color.parseColor(colorPalette[paletteIndex]));
                            break;
                        case "FONT_BACK_COLOR":
                            editor.setTextBackgroundColor(Color.parseColor(colorPalette[paletteIndex]));
                            break;
                        // Editor mode paints both the editor content and the root layout, keeping
                        // them the same color as onCreateView does.
                        case "COLOR_EDITOR":
                            editor.setEditorBackgroundColor(Color.parseColor(colorPalette[paletteIndex]));
                            editorRoot.setBackgroundColor(Color.parseColor(colorPalette[paletteIndex]));
                            break;
                    }
                }
            });
        }
    }

    /**
     * Slides the palette out if colorsPaletteVisible is true, otherwise slides it in; the given
     * button is disabled for the length of the animation.
     */
    private void togglePalette(LinearLayout palette, ImageButton button) {
        // Disabling the button stops a second toggle from starting mid-animation; each branch's
        // onAnimationEnd enables it again.
        button.setEnabled(false);

        if (colorsPaletteVisible) {
            // Shrinks the editor's bottom margin to 42dp at once, before the slide-out begins.
            LinearLayout.LayoutParams layoutParams = ((LinearLayout.LayoutParams) editor.getLayoutParams());
            layoutParams.setMargins(0, 0, 0, dpHelper.dipToPx(42));
            editor.setLayoutParams(layoutParams);

            // Cleared before the animation so callers checking the flag during the slide-out
            // already see the palette as hidden.
            colorsPaletteVisible = false;

            // Moves the panel left by its own width while fading it out; setListener replaces
            // whatever listener the show branch left on this view's shared animator.
            palette.animate()
                    .translationX(-palette.getWidth())
                    .alpha(0.0f)
                    .setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            super.onAnimationEnd(animation);
                            // GONE only after the animation, so the panel stays drawn while it
                            // slides away.
                            palette.setVisibility(View.GONE);
                            button.setEnabled(true);
                        }
                    });

            // Scrolls back to the first swatch and drops the checkmark, so the next opening starts
            // with no color selected.
            colorsScroll.scrollTo(0, 0);
            clearColorSelection();
        } else {
            // The panel must be VISIBLE before animating or the slide-in would not be drawn; it
            // animates from its current offset back to 0 and full opacity.
            palette.setVisibility(View.VISIBLE);
            palette.animate()
                    .translationX(0)
                    .alpha(1.0f)
                    .setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            super.onAnimationEnd(animation);

                            LinearLayout.LayoutParams layoutParams = ((LinearLayout.LayoutParams) editor.getLayoutParams());
                            // The larger 77dp margin is applied only after the panel has fully
                            // slid in.
                            layoutParams.setMargins(0, 0, 0, dpHelper.dipToPx(77));
                            editor.setLayoutParams(layoutParams);

                            // Only now is the palette reported as visible, which is what
                            // hideColorsPalette and hideButtonsBar test.
                            colorsPaletteVisible = true;
                            button.setEnabled(true);
                        }
                    });
        }
    }

    /**
     * Removes the checkmark from every swatch without changing any color already applied to the
     * editor.
     */
    private void clearColorSelection() {
        for (int i = 0; i < colorsLayout.getChildCount(); i++) {
            final ImageButton button = (ImageButton) colorsLayout.getChildAt(i);
            button.setImageResource(android.R.color.transparent);
        }
    }

    // Keeps the toolbar icons in sync with the formatting at the cursor
    private void setupDecorationListener() {
        // The callback receives the list of decoration types at the cursor; each block below maps
        // one type to its highlighted "_c" icon or its plain icon.
        editor.setOnDecorationChangeListener(new RichEditor.OnDecorationChangeListener() {
            @Override
            public void onDecorationChange(String text, List<RichEditor.DecorationType> types) {
                // Bold, italic, strikethrough and underline also update their flags, so the next
                // click on that button toggles from the state the editor reports.
                if (types.contains(RichEditor.DecorationType.BOLD)) {
                    btnBold.setImageResource(R.drawable.ic_format_bold_c);
                    boldActive = true;
                } else {
                    btnBold.setImageResource(R.drawable.ic_format_bold);
                    boldActive = false;
                }
                if (types.contains(RichEditor.DecorationType.ITALIC)) {
                    btnItalic.setImageResource(R.drawable.ic_format_italic_c);
                    italicActive = true;
                } else {
                    btnItalic.setImageResource(R.drawable.ic_format_italic);
                    italicActive = false;
                }
                // Subscript and superscript only change icons; their click handlers keep no flag
                // to sync.
                if (types.contains(RichEditor.DecorationType.SUBSCRIPT)) {
                    btnSubscript.setImageResource(R.drawable.ic_format_subscript_c);
                } else {
                    btnSubscript.setImageResource(R.drawable.ic_format_subscript);
                }
                if (types.contains(RichEditor.DecorationType.SUPERSCRIPT)) {
                    btnSuperscript.setImageResource(R.drawable.ic_format_superscript_c);
                } else {
                    btnSuperscript.setImageResource(R.drawable.ic_format_superscript);
                }
                if (types.contains(RichEditor.DecorationType.STRIKETHROUGH)) {
                    btnStrikethrough.setImageResource(R.drawable.ic_format_strikethrough_c);
                    strikethroughActive = true;
                } else {
                    btnStrikethrough.setImageResource(R.drawable.ic_format_strikethrough);
                    strikethroughActive = false;
                }
                if (types.contains(RichEditor.DecorationType.UNDERLINE)) {
                    btnUnderline.setImageResource(R.drawable.ic_format_underlined_c);
                    underlineActive = true;
                } else {
                    btnUnderline.setImageResource(R.drawable.ic_format_underlined);
                    underlineActive = false;
                }
                // The heading checks run from H1 to H6 and each match overwrites headingLevel, so
                // if several are reported the highest number wins; with H2 and H4 in the list
                // headingLevel ends at 4.
                if (types.contains(RichEditor.DecorationType.H1)) {
                    btnHeading1.setImageResource(R.drawable.ic_format_header_1_c);
                    headingLevel = 1;
                } else {
                    btnHeading1.setImageResource(R.drawable.ic_format_header_1);
                }
                if (types.contains(RichEditor.DecorationType.H2)) {
                    btnHeading2.setImageResource(R.drawable.ic_format_header_2_c);
                    headingLevel = 2;
                } else {
                    btnHeading2.setImageResource(R.drawable.ic_format_header_2);
                }
                if (types.contains(RichEditor.DecorationType.H3)) {
                    btnHeading3.setImageResource(R.drawable.ic_format_header_3_c);
                    headingLevel = 3;
                } else {
                    btnHeading3.setImageResource(R.drawable.ic_format_header_3);
                }
                if (types.contains(RichEditor.DecorationType.H4)) {
                    btnHeading4.setImageResource(R.drawable.ic_format_header_4_c);
                    headingLevel = 4;
                } else {
                    btnHeading4.setImageResource(R.drawable.ic_format_header_4);
                }
                if (types.contains(RichEditor.DecorationType.H5)) {
                    btnHeading5.setImageResource(R.drawable.ic_format_header_5_c);
                    headingLevel = 5;
                } else {
                    btnHeading5.setImageResource(R.drawable.ic_format_header_5);
                }
                if (types.contains(RichEditor.DecorationType.H6)) {
                    btnHeading6.setImageResource(R.drawable.ic_format_header_6_c);
                    headingLevel = 6;
                } else {
                    btnHeading6.setImageResource(R.drawable.ic_format_header_6);
                }

                // List and alignment buttons keep no flags; their icons change only here and in
                // resetFormatButtons.
                if (types.contains(RichEditor.DecorationType.ORDEREDLIST)) {
                    btnNumbers.setImageResource(R.drawable.ic_format_list_numbered_c);
                } else {
                    btnNumbers.setImageResource(R.drawable.ic_format_list_numbered);
                }
                if (types.contains(RichEditor.DecorationType.BULLETSLIST)) {
                    btnBullets.setImageResource(R.drawable.ic_format_list_bulleted_c);
                } else {
                    btnBullets.setImageResource(R.drawable.ic_format_list_bulleted);
                }

                if (types.contains(RichEditor.DecorationType.JUSTIFYCENTER)) {
                    btnAlignCenter.setImageResource(R.drawable.ic_format_align_center_c);
                } else {
                    btnAlignCenter.setImageResource(R.drawable.ic_format_align_center);
                }
                if (types.contains(RichEditor.DecorationType.JUSTIFYFULL)) {
                    btnAlignJustify.setImageResource(R.drawable.ic_format_align_justify_c);
                } else {
                    btnAlignJustify.setImageResource(R.drawable.ic_format_align_justify);
                }
                if (types.contains(RichEditor.DecorationType.JUSTIFYLEFT)) {
                    btnAlignLeft.setImageResource(R.drawable.ic_format_align_left_c);
                } else {
                    btnAlignLeft.setImageResource(R.drawable.ic_format_align_left);
                }
                if (types.contains(RichEditor.DecorationType.JUSTIFYRIGHT)) {
                    btnAlignRight.setImageResource(R.drawable.ic_format_align_right_c);
                } else {
                    btnAlignRight.setImageResource(R.drawable.ic_format_align_right);
                }

                // Resets the level when no heading is reported, so a level left from an earlier
                // cursor position cannot make a heading button call removeHeading instead of
                // setHeading.
                if (!types.contains(RichEditor.DecorationType.H1) && !types.contains(RichEditor.DecorationType.H2) &&
                        !types.contains(RichEditor.DecorationType.H3) && !types.contains(RichEditor.DecorationType.H4) &&
                        !types.contains(RichEditor.DecorationType.H5) && !types.contains(RichEditor.DecorationType.H6)) headingLevel = 0;
            }
        });
    }

    /**
     * Slides the toolbar in and enables typing in the editor.
     */
    public void showEditor() {
        showButtonsBar();
        editor.enableInput();
    }

    /**
     * showToolBar is unboxed, so passing null throws a NullPointerException; false also drops the
     * editor's bottom margin to 0.
     */
    public void hideEditor(Boolean showToolBar) {
        hideButtonsBar(showToolBar);
        editor.disableInput();
    }

    /**
     * Acts only when the flag is true, so a call made while the palette is still sliding in does
     * nothing.
     */
    public void hideColorsPalette() {
        if (colorsPaletteVisible) togglePalette(colorsPaletteLayout, btnColors);
    }

    /**
     * With showToolBar true the editor keeps its current bottom margin while the bar slides away;
     * with false the margin goes to 0.
     */
    public void hideButtonsBar(Boolean showToolBar) {
        if (!showToolBar) {
            ((LinearLayout.LayoutParams) editor.getLayoutParams()).bottomMargin = 0;
        }

        // Collapses an open palette first; its hide branch sets the margin to 42dp immediately,
        // overriding the zero set just above.
        if (colorsPaletteVisible) togglePalette(colorsPaletteLayout, btnColors);

        // The margin is changed directly on the existing params object, so a layout pass is
        // requested to apply it.
        editor.requestLayout();
        // Slides the bar down by twice its height, for example 168 pixels for an 84-pixel bar,
        // then marks it GONE when the slide ends.
        buttonsLayout.animate()
                .translationY(buttonsLayout.getHeight() * 2)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        buttonsLayout.setVisibility(View.GONE);
                        // Zeroing the margin again after the slide undoes the 42dp that a palette
                        // hide may have set in the meantime.
                        if (!showToolBar) {
                            ((LinearLayout.LayoutParams) editor.getLayoutParams()).bottomMargin = 0;
                        }
                    }
                });
    }

    /**
     * Makes the bar visible and slides it back to its resting position, restoring the editor's
     * 42dp bottom margin at once.
     */
    public void showButtonsBar() {
        // Scrolls the bar back to its first button each time it is shown.
        buttonsScroll.scrollTo(0, 0);
        buttonsLayout.setVisibility(View.VISIBLE);
        ((LinearLayout.LayoutParams) editor.getLayoutParams()).bottomMargin = dpHelper.dipToPx(42);
        editor.requestLayout();
        buttonsLayout.animate()
                .translationY(0)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                    }
                });
    }

    /**
     * Puts the flags and icons back to their plain state; headingLevel and the subscript and
     * superscript icons are left as they are until the next decoration callback.
     */
    public void resetFormatButtons() {
        boldActive = false;
        btnBold.setImageResource(R.drawable.ic_format_bold);
        italicActive = false;
        btnItalic.setImageResource(R.drawable.ic_format_italic);
        underlineActive = false;
        btnUnderline.setImageResource(R.drawable.ic_format_underlined);
        strikethroughActive = false;
        btnStrikethrough.setImageResource(R.drawable.ic_format_strikethrough);
        btnAlignLeft.setImageResource(R.drawable.ic_format_align_left);
        btnAlignCenter.setImageResource(R.drawable.ic_format_align_center);
        btnAlignRight.setImageResource(R.drawable.ic_format_align_right);
        btnAlignJustify.setImageResource(R.drawable.ic_format_align_justify);
        btnNumbers.setImageResource(R.drawable.ic_format_list_numbered);
        btnBullets.setImageResource(R.drawable.ic_format_list_bulleted);
        btnHeading1.setImageResource(R.drawable.ic_format_header_1);
        btnHeading2.setImageResource(R.drawable.ic_format_header_2);
        btnHeading3.setImageResource(R.drawable.ic_format_header_3);
        btnHeading4.setImageResource(R.drawable.ic_format_header_4);
        btnHeading5.setImageResource(R.drawable.ic_format_header_5);
        btnHeading6.setImageResource(R.drawable.ic_format_header_6);
    }

    /**
     * Stores the context and builds the tooltip helper; both are needed before onCreateView.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        this.context = context;
        tooltipHelper = new TooltipHelper(this.context);
    }

    /**
     * Resolves the settings, falling back to defaults on any failure, and asks the window to
     * resize around the soft keyboard.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A default is assigned first so that if the lookup below throws, for example on missing
        // arguments or a failed cast, the default stays in place.
        settings = new RichEditorSettings();
        try{ settings = (RichEditorSettings) this.getArguments().getSerializable("ARG_SETTINGS"); }
        catch (Exception e){ Log.e("RichEditorFragment","No se puede obtener un objeto de tipo RichEditorSettings al crear el fragmento, se usará uno por defecto"); }
        // getSerializable returns null when the arguments lack the key, so this restores the
        // default in that case.
        if (settings == null) settings = new RichEditorSettings();
        // SOFT_INPUT_ADJUST_RESIZE shrinks the window when the keyboard opens; any failure, such
        // as having no activity, is ignored.
        try { getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE); } catch (Exception e) { }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.fragment_rich_editor, container, false);

        // Created before any dipToPx call below and reused by the show and hide methods.
        dpHelper = new ProgressHelper(context);
        editorRoot = (LinearLayout) view.findViewById(R.id.editorRootView);
        btnUndo = (ImageButton) view.findViewById(R.id.action_undo);
        btnRedo = (ImageButton) view.findViewById(R.id.action_redo);
        btnColors = (ImageButton) view.findViewById(R.id.action_colors);
        btnBold = (ImageButton) view.findViewById(R.id.action_bold);
        btnItalic = (ImageButton) view.findViewById(R.id.action_italic);
        btnUnderline = (ImageButton) view.findViewById(R.id.action_underline);
        btnStrikethrough = (ImageButton) view.findViewById(R.id.action_strikethrough);
        btnHeading1 = (ImageButton) view.findViewById(R.id.action_heading1);
        btnHeading2 = (ImageButton) view.findViewById(R.id.action_heading2);
        btnHeading3 = (ImageButton) view.findViewById(R.id.action_heading3);
        btnHeading4 = (ImageButton) view.findViewById(R.id.action_heading4);
        btnHeading5 = (ImageButton) view.findViewById(R.id.action_heading5);
        btnHeading6 = (ImageButton) view.findViewById(R.id.action_heading6);
        btnSubscript = (ImageButton) view.findViewById(R.id.action_subscript);
        btnSuperscript = (ImageButton) view.findViewById(R.id.action_superscript);
        btnAlignLeft = (ImageButton) view.findViewById(R.id.action_align_left);
        btnAlignCenter = (ImageButton) view.findViewById(R.id.action_align_center);
        btnAlignRight = (ImageButton) view.findViewById(R.id.action_align_right);
        btnAlignJustify = (ImageButton) view.findViewById(R.id.action_align_justify);
        btnIndent = (ImageButton) view.findViewById(R.id.action_indent);
        btnOutdent = (ImageButton) view.findViewById(R.id.action_outdent);
        btnBullets = (ImageButton) view.findViewById(R.id.action_insert_bullets);
        btnNumbers = (ImageButton) view.findViewById(R.id.action_insert_numbers);
        btnInsertTable = (ImageButton) view.findViewById(R.id.action_insert_table);
        btnInsertSeparator = (ImageButton) view.findViewById(R.id.action_insert_separator);
        btnInsertCheckbox = (ImageButton) view.findViewById(R.id.action_insert_checkbox);
        btnHideColors = (ImageButton) view.findViewById(R.id.ibtHideColorsPalette);
        btnTextColor = (ImageButton) view.findViewById(R.id.textColor);
        btnTextBackColor = (ImageButton) view.findViewById(R.id.textBackColor);
        btnEditorBackColor = (ImageButton) view.findViewById(R.id.editorBackColor);
        colorsLayout = (LinearLayout) view.findViewById(R.id.layoutColors);
        buttonsScroll = (HorizontalScrollView) view.findViewById(R.id.hsvButtons);
        colorsScroll = (HorizontalScrollView) view.findViewById(R.id.hsvColors);
        fontSizePicker = (NumberPicker) view.findViewById(R.id.npTextSize);
        colorsPaletteLayout = (LinearLayout) view.findViewById(R.id.layoutColorsPalette);
        buttonsLayout = (LinearLayout) view.findViewById(R.id.linear_layout_buttons);
        fixedButtonsLayout = (LinearLayout) view.findViewById(R.id.layout_fixed_buttons);
        // These three buttons are hidden but still get click handlers below, and the decoration
        // callback still updates their icons.
        btnHeading6.setVisibility(View.GONE);
        btnSuperscript.setVisibility(View.GONE);
        btnSubscript.setVisibility(View.GONE);

        // Building the palette before editor is assigned works because the swatch handlers read
        // editor only when clicked.
        populateColorPalette(colorsLayout);

        // Marks text color as the selected mode, matching the initial activeColorMode.
        btnTextColor.setImageResource(R.drawable.ic_text_color_s);

        editor = (RichEditor) view.findViewById(R.id.editor);

        // A hidden toolbar starts pushed down by twice 42dp, for example 252 pixels at density 3,
        // with no margin under the editor and input disabled; its visibility is left unchanged.
        if (settings.isToolbarHidden()) {
            editor.disableInput();
            buttonsLayout.setTranslationY(dpHelper.dipToPx(42) * 2);
            ((LinearLayout.LayoutParams) editor.getLayoutParams()).bottomMargin = 0;
        } else {
            // A visible toolbar keeps the editor 42dp above the bottom, the same margin
            // showButtonsBar applies.
            editor.enableInput();
            buttonsLayout.setVisibility(View.VISIBLE);
            ((LinearLayout.LayoutParams) editor.getLayoutParams()).bottomMargin = dpHelper.dipToPx(42);
        }

        editor.setBackgroundColor(settings.getBackgroundColor());
        editorRoot.setBackgroundColor(settings.getBackgroundColor());

        // The same settings font size is given to the editor here and to the picker below, so both
        // start in agreement.
        editor.setEditorFontSize(settings.getFontSize());
        editor.setPadding(settings.getPaddingLeft(), settings.getPaddingTop(), settings.getPaddingRight(), settings.getPaddingBottom());

        editor.setPlaceholder(settings.getPlaceholder());
        // Content is loaded only when the settings carry HTML; otherwise the editor starts with
        // just the placeholder.
        if (settings.getHtml() != null) editor.setHtml(settings.getHtml());
        colorsPaletteLayout.setBackgroundColor(settings.getColorsPaletteBackgroundColor());
        buttonsLayout.setBackgroundColor(settings.getButtonsBarBackgroundColor());

        // Tints the fixed buttons' background with SRC_IN, which keeps the drawable's shape and
        // replaces its color; any failure leaves the layout's own background.
        try{
            Drawable drw = ContextCompat.getDrawable(getContext(), R.drawable.background_fixed_buttons);
            drw.setColorFilter(new PorterDuffColorFilter(settings.getFixedButtonsColor(), PorterDuff.Mode.SRC_IN));
            fixedButtonsLayout.setBackground(drw);
        }
        catch (Exception e){}

        // The range is set before the value; the picker offers sizes from 8 to 99.
        fontSizePicker.setMinValue(8);
        fontSizePicker.setMaxValue(99);
        fontSizePicker.setValue(settings.getFontSize());
        fontSizePicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                // Reads the picker's current value, which equals newVal here, and applies it as
                // the editor font size.
                editor.setEditorFontSize(fontSizePicker.getValue());
            }
        });

        btnUndo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                editor.undo();
            }
        });
        // Returning false leaves the long press unconsumed, so releasing the finger can still
        // trigger the button's click as well as the tooltip; every long-click handler below does
        // the same.
        btnUndo.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                tooltipHelper.show(R.string.action_undo, 0);
                return false;
            }
        });

        btnRedo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                editor.redo();
            }
        });
        btnRedo.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                tooltipHelper.show(R.string.action_redo, 0);
                return false;
            }
        });

        // The command goes to the editor first, then the local flag and icon flip at once; the
        // decoration callback later overwrites both with what the editor reports.
        btnBold.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                editor.setBold();

                if (boldActive) {
                    boldActive = false;
                    btnBold.setImageResource(R.drawable.ic_format_bold);
                } else {
                    boldActive = true;
                    btnBold.setImageResource(R.drawable.ic_format_bold_c);
                }
            }
        });
        btnBold.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                tooltipHelper.show(R.string.action_bold, 0);
                return false;
            }
        });

        btnItalic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                editor.setItalic();

                if (italicActive) {
                    italicActive = false;
                    btnItalic.setImageResource(R.drawable.ic_format_italic);
                } else {
                    italicActive = true;
                    btnItalic.setImageResource(R.drawable.ic_format_italic_c);
                }
            }
        });
        btnItalic.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                tooltipHelper.show(R.string.action_italic, 0);
                return false;
            }
        });

        // Subscript and superscript send the command with no local icon change; only the
        // decoration callback updates them.
        btnSubscript.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                editor.setSubscript();
            }
        });
        btnSubscript.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                tooltipHelper.show(R.string.action_subscript, 0);
                return false;
            }
        });

        btnSuperscript.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                editor.setSuperscript();
            }
        });
        btnSuperscript.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                tooltipHelper.show(R.string.action_superscript, 0);
                return false;
            }
        });

        btnStrikethrough.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                editor.setStrikethrough();

                if (strikethroughActive) {
                    strikethroughActive = false;
                    btnStrikethrough.setImageResource(R.drawable.ic_format_strikethrough);
                } else {
                    strikethroughActive = true;
                    btnStrikethrough.setImageResource(R.drawable.ic_format_strikethrough_c);
                }
            }
        });
        btnStrikethrough.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                tooltipHelper.show(R.string.action_strikethrough, 0);
                return false;
            }
        });

        btnUnderline.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                editor.setUnderline();

                if (underlineActive) {
                    underlineActive = false;
                    btnUnderline.setImageResource(R.drawable.ic_format_underlined);
                } else {
                    underlineActive = true;
                    btnUnderline.setImageResource(R.drawable.ic_format_underlined_c);
                }
            }
        });
        btnUnderline.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                tooltipHelper.show(R.string.action_underline, 0);
                return false;
            }
        });

        // Clicking the level already reported at the cursor removes the heading; any other current
        // level is replaced, so with headingLevel 2 this calls setHeading(1).
        btnHeading1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (headingLevel == 1)
                    editor.removeHeading();
                else
                    editor.setHeading(1);
            }
        });
        btnHeading1.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                tooltipHelper.show(R.string.action_heading1, 0);
                return false;
            }
        });

        btnHeading2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (headingLevel == 2)
                    editor.removeHeading();
                else
                    editor.setHeading(2);
            }
        });
        btnHeading2.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                tooltipHelper.show(R.string.action_heading2, 0);
                return false;
            }
        });

        btnHeading3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (headingLevel == 3)
                    editor.removeHeading();
                else
                    editor.setHeading(3);
            }
        });
        btnHeading3.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                tooltipHelper.show(R.string.action_heading3, 0);
                return false;
            }
        });

        btnHeading4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (headingLevel == 4)
                    editor.removeHeading();
                else
                    editor.setHeading(4);
            }
        });
        btnHeading4.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                tooltipHelper.show(R.string.action_heading4, 0);
                return false;
            }
        });

        btnHeading5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (headingLevel == 5)
                    editor.removeHeading();
                else
                    editor.setHeading(5);
            }
        });
        btnHeading5.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                tooltipHelper.show(R.string.action_heading5, 0);
                return false;
            }
        });

        btnHeading6.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (headingLevel == 6)
                    editor.removeHeading();
                else
                    editor.setHeading(6);
            }
        });
        btnHeading6.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                tooltipHelper.show(R.string.action_heading6, 0);
                return false;
            }
        });

        // Indent, outdent, alignment and list buttons only send their command; icon changes for
        // alignment and lists come from the decoration callback.
        btnIndent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                editor.setIndent();
            }
        });
        btnIndent.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                tooltipHelper.show(R.string.action_indent, 0);
                return false;
            }
        });

        btnOutdent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                editor.setOutdent();
            }
        });
        btnOutdent.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                tooltipHelper.show(R.string.action_outdent, 0);
                return false;
            }
        });

        btnAlignLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                editor.setAlignLeft();
            }
        });
        btnAlignLeft.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                tooltipHelper.show(R.string.action_align_left, 0);
                return false;
            }
        });

        btnAlignCenter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                editor.setAlignCenter();
            }
        });
        btnAlignCenter.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                tooltipHelper.show(R.string.action_align_center, 0);
                return false;
            }
        });

        btnAlignRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                editor.setAlignRight();
            }
        });
        btnAlignRight.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                tooltipHelper.show(R.string.action_align_right, 0);
                return false;
            }
        });

        btnAlignJustify.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                editor.setAlignJustify();
            }
        });
        btnAlignJustify.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                tooltipHelper.show(R.string.action_align_justify, 0);
                return false;
            }
        });

        btnBullets.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                editor.setBullets();
            }
        });
        btnBullets.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                tooltipHelper.show(R.string.action_insert_bullets, 0);
                return false;
            }
        });

        btnNumbers.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                editor.setNumbers();
            }
        });
        btnNumbers.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                tooltipHelper.show(R.string.action_insert_numbers, 0);
                return false;
            }
        });

        btnInsertTable.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog reports columns then rows, and they are passed to insertTable in that
                // order.
                new InsertTableDialog().showInsertTableDialog(context, new InsertTableDialog.TableSelectionCallback() {
                    @Override
                    public void onTableSelected(int columns, int rows) {
                        editor.insertTable(columns, rows);
                    }
                });
            }
        });
        btnInsertTable.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                tooltipHelper.show(R.string.insert_table, 0);
                return false;
            }
        });

        btnInsertSeparator.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                editor.insertSeparator();
            }
        });
        btnInsertSeparator.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                tooltipHelper.show(R.string.separator, 0);
                return false;
            }
        });

        btnInsertCheckbox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                editor.insertCheckbox();
            }
        });
        btnInsertCheckbox.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                tooltipHelper.show(R.string.action_insert_checkbox, 0);
                return false;
            }
        });

        btnColors.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Toggles the palette open or closed, disabling this button until the animation
                // ends.
                togglePalette(colorsPaletteLayout, btnColors);
            }
        });
        btnColors.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                tooltipHelper.show(R.string.action_colors, 0);
                return false;
            }
        });

        btnHideColors.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Also passes btnColors, so btnColors, not this button, is the one disabled during
                // the animation.
                togglePalette(colorsPaletteLayout, btnColors);
            }
        });
        btnHideColors.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                tooltipHelper.show(R.string.ibtHideColorsPalette, 0);
                return false;
            }
        });

        btnTextColor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The checkmark is cleared only when the mode actually changes, so reselecting the
                // current mode keeps it.
                if (!activeColorMode.equals("FONT_COLOR")) {
                    clearColorSelection();
                }
                activeColorMode = "FONT_COLOR";
                // Exactly one of the three mode icons uses its "_s" variant, marking the active
                // mode; the other two handlers below follow the same pattern.
                btnTextColor.setImageResource(R.drawable.ic_text_color_s);
                btnTextBackColor.setImageResource(R.drawable.ic_text_back_color);
                btnEditorBackColor.setImageResource(R.drawable.ic_editor_color);
            }
        });
        btnTextColor.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                tooltipHelper.show(R.string.textColor, 0);
                return false;
            }
        });

        btnTextBackColor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!activeColorMode.equals("FONT_BACK_COLOR")) {
                    clearColorSelection();
                }
                activeColorMode = "FONT_BACK_COLOR";
                btnTextColor.setImageResource(R.drawable.ic_text_color);
                btnTextBackColor.setImageResource(R.drawable.ic_text_back_color_s);
                btnEditorBackColor.setImageResource(R.drawable.ic_editor_color);
            }
        });
        btnTextBackColor.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                tooltipHelper.show(R.string.textBackColor, 0);
                return false;
            }
        });

        btnEditorBackColor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!activeColorMode.equals("COLOR_EDITOR")) {
                    clearColorSelection();
                }
                activeColorMode = "COLOR_EDITOR";
                btnTextColor.setImageResource(R.drawable.ic_text_color);
                btnTextBackColor.setImageResource(R.drawable.ic_text_back_color);
                btnEditorBackColor.setImageResource(R.drawable.ic_editor_color_s);
            }
        });
        btnEditorBackColor.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                tooltipHelper.show(R.string.editorBackColor, 0);
                return false;
            }
        });

        // The palette starts hidden; togglePalette makes it visible on the first show.
        colorsPaletteLayout.setVisibility(View.GONE);

        // Start the palette off-screen to the left so it can slide in
        try {
            // Measures the display width in pixels; any failure, such as having no activity, is
            // ignored.
            Display display = getActivity().getWindowManager().getDefaultDisplay();
            Point size = new Point();
            display.getSize(size);
            int screenWidth = size.x;

            // On a 1080-pixel-wide screen the panel starts at -1080, fully off the left edge, and
            // the first show slides it to 0.
            colorsPaletteLayout.setTranslationX(-screenWidth);

        } catch (Exception e) { }

        // Registered only after every button field has been assigned, because the callback
        // dereferences them all.
        setupDecorationListener();

        // A long press on the editor resets the format buttons to plain and returns false, leaving
        // the long press unconsumed.
        editor.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                resetFormatButtons();
                return false;
            }
        });

        return view;
    }
}
