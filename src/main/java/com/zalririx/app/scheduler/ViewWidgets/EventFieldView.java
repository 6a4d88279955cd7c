/*
 * Displays one event field as a row with a title, an optional subtext line, a left icon, an
 * optional right action icon and, for checkbox fields, a checkbox. State is collected in fields
 * from XML attributes, from a Field model whose type selects icons and styles, or from the chained
 * setters. bindViews pushes that state into the child views, inflating the row layout the first
 * time, and runs on each attach to a window. User actions reach the Listener: link and right-icon
 * taps, and checkbox changes, which also toggle strikethrough on the title.
 */
package com.zalririx.app.scheduler.ViewWidgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.zalririx.app.scheduler.R;

import app.model.ClassRecord;
import app.model.Field;

import app.scheduler2.SubjectResources;

public class EventFieldView extends LinearLayout {

    String title = "";
    String text = "";
    /**
     * Field type code; bindViews handles 0, 2, 3, 4, 6 and Field.TYPE_CLASS, and any other code
     * gets no type-specific icon or behavior.
     */
    int type = 0;

    /**
     * -1 means no icon: bindViews then keeps the type's default left icon and hides the right
     * icon.
     */
    int iconRes = -1;
    int rightIconRes = -1;

    boolean bold = false;
    boolean italic = false;
    boolean strikethrough = false;
    /**
     * These three hold color resource ids, not color values; bindViews resolves them through
     * ContextCompat.
     */
    int iconTint = R.color.theme_onSurface_text;
    int textColor = R.color.theme_onSurface_text;
    int subtextColor = R.color.theme_onSurface;

    /**
     * Set by the Field constructor; the checkbox branch of bindViews reads its value.
     */
    Field item;

    Listener listener;

    public EventFieldView(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(attrs, 0, 0);
    }

    public EventFieldView(Context context) {
        super(context);
    }

    /**
     * Derives display state from the Field: name and value become title and subtext, and the type
     * then adjusts them.
     */
    public EventFieldView(Context context, Field item, Listener listener) {
        super(context);
        setListener(listener);
        SubjectResources resources = SubjectResources.getInstance(context);
        this.item = item;
        title = item.name;
        text = item.value;
        type = item.type;
        bold = false;
        switch (type) {
            case 4: // link
                rightIconRes = R.drawable.ic_baseline_open_in_new_24;
                break;
            case Field.TYPE_CLASS: // subject
                // A subject field shows the class name as title with a fixed label as subtext. If
                // the class is missing, the title becomes an italic notice, and the empty text
                // later hides the subtext line.
                if (item.classRecord != null) {
                    ClassRecord classRecord = item.classRecord;
                    title = classRecord.name;
                    iconRes = resources.subjectIcons.getIconResource(classRecord.icon);
                    text = context.getString(R.string.event_field_subject);
                    subtextColor = R.color.surface_lv3;
                } else {
                    italic = true;
                    title = context.getString(R.string.event_field_class_not_found);
                    iconRes = R.drawable.ic_book_outline_black;
                    text = "";
                }
                break;
            case 6: // checkbox
                // A value of "1" marks the item as checked, which is shown as a struck-through
                // title.
                strikethrough = text.equals("1");
                textColor = R.color.theme_onSurface;
                break;

        }
    }

    private void readAttributes(AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        if (attrs != null) {
            // The non-string getters, and a missing text, fall back to the current field values.
            TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.EventFieldView);
            // Read without a fallback, so a missing title attribute makes title null rather than
            // empty.
            title = typedArray.getString(R.styleable.EventFieldView_title);
            text = typedArray.hasValue(R.styleable.EventFieldView_text) ? typedArray.getString(R.styleable.EventFieldView_text) : text;
            type = typedArray.getInt(R.styleable.EventFieldView_type, type);
            iconRes = typedArray.getResourceId(R.styleable.EventFieldView_icon, iconRes);
            rightIconRes = typedArray.getResourceId(R.styleable.EventFieldView_rightIcon, rightIconRes);
            bold = typedArray.getBoolean(R.styleable.EventFieldView_bold, bold);
            italic = typedArray.getBoolean(R.styleable.EventFieldView_italic, italic);
            strikethrough = typedArray.getBoolean(R.styleable.EventFieldView_strikethrough, strikethrough);
            iconTint = typedArray.getResourceId(R.styleable.EventFieldView_iconTint, iconTint);
            textColor = typedArray.getResourceId(R.styleable.EventFieldView_textColor, textColor);
            subtextColor = typedArray.getResourceId(R.styleable.EventFieldView_subtextColor, subtextColor);
            // TypedArrays are pooled, so it is recycled after the last read.
            typedArray.recycle();
        }
    }


    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Binding on attach shows values set after construction but before attaching; setter calls
        // made later need another bindViews.
        bindViews();
    }

    public void bindViews() {
        // Inflate the layout only if it has not been inflated yet
        try {
            ImageView iconImageView = findViewById(R.id.eventFieldIcon);
            // Before inflation findViewById returns null and this call throws, so the catch
            // inflates the row layout into this view; a later bind finds the icon and reuses the
            // existing children.
            iconImageView.getVisibility();
        }catch (NullPointerException e) {
            View.inflate(getContext(), R.layout.view_eventfieldview, this);
        }

        ImageView iconImageView = findViewById(R.id.eventFieldIcon);
        ImageView actionImageView = findViewById(R.id.eventFieldIconRight);
        CheckBox checkBox = findViewById(R.id.eventFieldCheckbox);
        TextView titleTextView = findViewById(R.id.eventFieldTitle);
        TextView textTextView = findViewById(R.id.eventFieldText);

        // Resets the title typeface and subtext visibility that a previous bind may have changed,
        // so each bind starts from the same state.
        titleTextView.setTypeface(null, Typeface.NORMAL);
        textTextView.setVisibility(VISIBLE);

        titleTextView.setText(title);
        textTextView.setText(text);

        // iconTint colors both the left icon and the checkbox button.
        iconImageView.setImageTintList(ContextCompat.getColorStateList(getContext(), iconTint));
        checkBox.setButtonTintList(ContextCompat.getColorStateList(getContext(), iconTint));

        titleTextView.setTextColor(ContextCompat.getColor(getContext(), textColor));
        textTextView.setTextColor(ContextCompat.getColor(getContext(), subtextColor));


        if (rightIconRes != -1) {
            actionImageView.setVisibility(VISIBLE);
            actionImageView.setImageDrawable(getContext().getDrawable(rightIconRes));
            // A tap on the right icon reports the icon view itself; for link fields the switch
            // below replaces this handler.
            actionImageView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (listener != null) {
                        listener.onRightIconClick(actionImageView);
                    }
                }
            });
        } else {
            actionImageView.setVisibility(GONE);
        }

        switch (type) {
            case 4: // link
                iconImageView.setImageDrawable(getContext().getDrawable(R.drawable.ic_link_24));
                // Links show their subtext in the primary dark color, overriding the subtextColor
                // applied above.
                textTextView.setTextColor(ContextCompat.getColor(getContext(), R.color.colorPrimaryDark));
                // Replaces the right-icon handler, so tapping the icon of a link field calls
                // onLinkClick with the link text instead of onRightIconClick; the icon shows only
                // when rightIconRes is set, as the Field constructor does for links.
                actionImageView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null) {
                            listener.onLinkClick(text);
                        }
                    }
                });
                break;
            case 2: // date
                iconImageView.setImageDrawable(getContext().getDrawable(R.drawable.ic_outline_calendar_today_24));
                break;
            case 3: // time
                iconImageView.setImageDrawable(getContext().getDrawable(R.drawable.ic_baseline_access_time_24));
                break;
            case 0: // plain text
                iconImageView.setImageDrawable(getContext().getDrawable(R.drawable.ic_icon_notes_lines_24_black));
                break;
            case Field.TYPE_CLASS: // subject
                // Class fields show their subtext in italic; the title style comes from bold and
                // italic below.
                textTextView.setTypeface(null, Typeface.ITALIC);
                break;
            case 6: // checkbox
                checkBox.setVisibility(VISIBLE);
                iconImageView.setVisibility(GONE);
                textTextView.setVisibility(GONE);
                titleTextView.setTypeface(null, Typeface.NORMAL);

                // Registered before the initial setChecked below, so that call also runs this
                // listener, applying the strikethrough and notifying the listener whenever the
                // state changes.
                checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                        if (listener != null) {
                            listener.onCheckedChange(isChecked);
                        }
                        if (isChecked) {
                            titleTextView.setPaintFlags(titleTextView.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                        } else {
                            titleTextView.setPaintFlags(titleTextView.getPaintFlags() & (~Paint.STRIKE_THRU_TEXT_FLAG));
                        }
                    }
                });

                // Reads item directly, so this branch needs a view built from a Field.
                checkBox.setChecked(item.value.equals("1"));
                titleTextView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Tapping the title toggles the checkbox, which then goes through the
                        // change listener above.
                        checkBox.setChecked(!checkBox.isChecked());
                    }
                });
                break;
        }

        // Applied after the switch, so an explicit icon such as a subject icon replaces the type's
        // default.
        if (iconRes != -1) {
            iconImageView.setImageDrawable(getContext().getDrawable(iconRes));
        }
        // Each check overwrites the typeface, so with both flags set only the last check gives the
        // title bold italic.
        if (bold) {
            titleTextView.setTypeface(null, Typeface.BOLD);
        }
        if (italic) {
            titleTextView.setTypeface(null, Typeface.ITALIC);
        }
        if (bold && italic) {
            titleTextView.setTypeface(null, Typeface.BOLD_ITALIC);
        }
        // Applied after the checkbox's initial state; for a Field-built checkbox both come from
        // the value "1", so they agree.
        if (strikethrough) {
            titleTextView.setPaintFlags(titleTextView.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        } else {
            titleTextView.setPaintFlags(titleTextView.getPaintFlags() & (~ Paint.STRIKE_THRU_TEXT_FLAG));
        }
        // An empty subtext hides its line, as for a subject whose class was not found.
        if (text.equals("")) {
            textTextView.setVisibility(GONE);
        }
    }


    /**
     * Like every setter here, this only stores the value and returns this for chaining; the change
     * shows at the next bindViews, which runs on attach.
     */
    public EventFieldView setBold(boolean bold) {
        this.bold = bold;
        return this;
    }

    public EventFieldView setIconRes(int iconRes) {
        this.iconRes = iconRes;
        return this;
    }

    public EventFieldView setRightIconRes(int rightIconRes) {
        this.rightIconRes = rightIconRes;
        return this;
    }

    public EventFieldView setIconTint(int iconTint) {
        this.iconTint = iconTint;
        return this;
    }

    public EventFieldView setItalic(boolean italic) {
        this.italic = italic;
        return this;
    }

    public EventFieldView setListener(Listener listener) {
        this.listener = listener;
        return this;
    }

    public EventFieldView setStrikethrough(boolean strikethrough) {
        this.strikethrough = strikethrough;
        return this;
    }

    public EventFieldView setText(String text) {
        this.text = text;
        return this;
    }

    public EventFieldView setSubtextColor(int color) {
        this.subtextColor = color;
        return this;
    }

    public EventFieldView setTitle(String title) {
        this.title = title;
        return this;
    }

    public EventFieldView setTextColor(int textColor) {
        this.textColor = textColor;
        return this;
    }

    /**
     * Callbacks for user actions; each call is skipped while no listener is set.
     */
    public interface Listener {

        void onLinkClick(String link);

        void onCheckedChange(Boolean checked);

        void onRightIconClick(ImageView icon);
    }

}
