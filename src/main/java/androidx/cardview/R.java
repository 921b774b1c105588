package androidx.cardview;

public final class R {
  private R() {}

  public static final class attr {
    public static final int cardBackgroundColor = 2130968724;
    public static final int cardCornerRadius = 2130968725;
    public static final int cardElevation = 2130968726;
    public static final int cardMaxElevation = 2130968728;
    public static final int cardPreventCornerOverlap = 2130968729;
    public static final int cardUseCompatPadding = 2130968730;
    public static final int cardViewStyle = 2130968731;
    public static final int contentPadding = 2130968874;
    public static final int contentPaddingBottom = 2130968875;
    public static final int contentPaddingLeft = 2130968877;
    public static final int contentPaddingRight = 2130968878;
    public static final int contentPaddingTop = 2130968880;

    private attr() {}
  }

  public static final class color {
    public static final int cardview_dark_background = 2131099694;

    public static final int cardview_light_background = 2131099695;

    public static final int cardview_shadow_end_color = 2131099696;

    public static final int cardview_shadow_start_color = 2131099697;

    private color() {}
  }

  public static final class dimen {
    public static final int cardview_compat_inset_shadow = 2131165268;

    public static final int cardview_default_elevation = 2131165269;

    public static final int cardview_default_radius = 2131165270;

    private dimen() {}
  }

  public static final class style {
    public static final int Base_CardView = 2131951634;

    /**
     <p>Widget style for the {@link androidx.cardview.widget.CardView}.
     */
    public static final int CardView = 2131951905;

    public static final int CardView_Dark = 2131951906;

    public static final int CardView_Light = 2131951907;

    private style() {}
  }

  public static final class styleable {
    /**
     <p>Includes the attributes that {@link androidx.cardview.widget.CardView} uses.
     @attr name androidx.cardview.R.attr#cardBackgroundColor
     @attr name androidx.cardview.R.attr#cardCornerRadius
     @attr name androidx.cardview.R.attr#cardElevation
     @attr name androidx.cardview.R.attr#cardMaxElevation
     @attr name androidx.cardview.R.attr#cardUseCompatPadding
     @attr name androidx.cardview.R.attr#cardPreventCornerOverlap
     @attr name androidx.cardview.R.attr#contentPadding
     @attr name androidx.cardview.R.attr#contentPaddingLeft
     @attr name androidx.cardview.R.attr#contentPaddingRight
     @attr name androidx.cardview.R.attr#contentPaddingTop
     @attr name androidx.cardview.R.attr#contentPaddingBottom
     */
    public static final int[] CardView = { 16843071,  16843072,  2130968724,  2130968725,  2130968726,  2130968728,  2130968729,  2130968730,  2130968874,  2130968875,  2130968877,  2130968878,  2130968880 };

    /**
     <p>This symbol is the offset of where the {@link android.R.attr#minHeight}
     attribute's value can be found in the {@link #CardView} array.
     */
    public static final int CardView_android_minHeight = 1;

    /**
     <p>This symbol is the offset of where the {@link android.R.attr#minWidth}
     attribute's value can be found in the {@link #CardView} array.
     */
    public static final int CardView_android_minWidth = 0;

    /**
     <p>This symbol is the offset of where the {@link androidx.cardview.R.attr#cardBackgroundColor}
     attribute's value can be found in the {@link #CardView} array.


     <p>Use with {@link android.content.res.TypedArray#getColor},
     or {@link android.view.View#getTag}.
     @attr name androidx.cardview.R.styleable#CardView_cardBackgroundColor
     */
    public static final int CardView_cardBackgroundColor = 2;

    /**
     <p>This symbol is the offset of where the {@link androidx.cardview.R.attr#cardCornerRadius}
     attribute's value can be found in the {@link #CardView} array.


     <p>Use with {@link android.content.res.TypedArray#getDimension},
     or {@link android.view.View#getTag}.
     @attr name androidx.cardview.R.styleable#CardView_cardCornerRadius
     */
    public static final int CardView_cardCornerRadius = 3;

    /**
     <p>This symbol is the offset of where the {@link androidx.cardview.R.attr#cardElevation}
     attribute's value can be found in the {@link #CardView} array.


     <p>Use with {@link android.content.res.TypedArray#getDimension},
     or {@link android.view.View#getTag}.
     @attr name androidx.cardview.R.styleable#CardView_cardElevation
     */
    public static final int CardView_cardElevation = 4;

    /**
     <p>This symbol is the offset of where the {@link androidx.cardview.R.attr#cardMaxElevation}
     attribute's value can be found in the {@link #CardView} array.


     <p>Use with {@link android.content.res.TypedArray#getDimension},
     or {@link android.view.View#getTag}.
     @attr name androidx.cardview.R.styleable#CardView_cardMaxElevation
     */
    public static final int CardView_cardMaxElevation = 5;

    /**
     <p>This symbol is the offset of where the {@link androidx.cardview.R.attr#cardPreventCornerOverlap}
     attribute's value can be found in the {@link #CardView} array.


     <p>Use with {@link android.content.res.TypedArray#getBoolean},
     or {@link android.view.View#getTag}.
     @attr name androidx.cardview.R.styleable#CardView_cardPreventCornerOverlap
     */
    public static final int CardView_cardPreventCornerOverlap = 6;

    /**
     <p>This symbol is the offset of where the {@link androidx.cardview.R.attr#cardUseCompatPadding}
     attribute's value can be found in the {@link #CardView} array.


     <p>Use with {@link android.content.res.TypedArray#getBoolean},
     or {@link android.view.View#getTag}.
     @attr name androidx.cardview.R.styleable#CardView_cardUseCompatPadding
     */
    public static final int CardView_cardUseCompatPadding = 7;

    /**
     <p>This symbol is the offset of where the {@link androidx.cardview.R.attr#contentPadding}
     attribute's value can be found in the {@link #CardView} array.


     <p>Use with {@link android.content.res.TypedArray#getDimension},
     or {@link android.view.View#getTag}.
     @attr name androidx.cardview.R.styleable#CardView_contentPadding
     */
    public static final int CardView_contentPadding = 8;

    /**
     <p>This symbol is the offset of where the {@link androidx.cardview.R.attr#contentPaddingBottom}
     attribute's value can be found in the {@link #CardView} array.


     <p>Use with {@link android.content.res.TypedArray#getDimension},
     or {@link android.view.View#getTag}.
     @attr name androidx.cardview.R.styleable#CardView_contentPaddingBottom
     */
    public static final int CardView_contentPaddingBottom = 9;

    /**
     <p>This symbol is the offset of where the {@link androidx.cardview.R.attr#contentPaddingLeft}
     attribute's value can be found in the {@link #CardView} array.


     <p>Use with {@link android.content.res.TypedArray#getDimension},
     or {@link android.view.View#getTag}.
     @attr name androidx.cardview.R.styleable#CardView_contentPaddingLeft
     */
    public static final int CardView_contentPaddingLeft = 10;

    /**
     <p>This symbol is the offset of where the {@link androidx.cardview.R.attr#contentPaddingRight}
     attribute's value can be found in the {@link #CardView} array.


     <p>Use with {@link android.content.res.TypedArray#getDimension},
     or {@link android.view.View#getTag}.
     @attr name androidx.cardview.R.styleable#CardView_contentPaddingRight
     */
    public static final int CardView_contentPaddingRight = 11;

    /**
     <p>This symbol is the offset of where the {@link androidx.cardview.R.attr#contentPaddingTop}
     attribute's value can be found in the {@link #CardView} array.


     <p>Use with {@link android.content.res.TypedArray#getDimension},
     or {@link android.view.View#getTag}.
     @attr name androidx.cardview.R.styleable#CardView_contentPaddingTop
     */
    public static final int CardView_contentPaddingTop = 12;

    private styleable() {}
  }
}
