/*
 * Displays and edits one field of an event as a row with an icon, a title, a text box or checkbox,
 * and an optional close icon. The constructor reads the Field once into plain state such as title,
 * value, hint, icon and colour resources; the setters change that state, and bind inflates the
 * layout on first use and pushes all of it into the views. bind runs again on every attach to a
 * window, so it first resets what an earlier pass left behind. User actions go out through
 * EventFieldListener: typing, clicks on date, time or class rows, checkbox changes and the close
 * icon; the row itself never writes back to the Field.
 */
package app.ui.eventfield;

import android.content.Context;
import android.graphics.Typeface;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.zalririx.app.scheduler.R;

import app.model.ClassRecord;
import app.model.Field;
import app.scheduler.DateFormats;
import app.scheduler2.SubjectResources;

/**
 * One editable row of an event, drawn by field type. The constructor only derives state; views are
 * inflated and filled in bind().
 */
public class EventFieldEditView extends LinearLayout {
    Field field;
    EventFieldListener listener;
    String title = "";
    String value = "";
    String hint = "";
    // field types: 0 text, 2 date, 3 time, 4 link, 5 class, 6 checkbox
    int type = 0;
    /**
     * Drawable resource ids, with -1 meaning none. iconRes is set only for class rows, and then
     * replaces the per-type icon.
     */
    int iconRes = -1;
    int rightIconRes = -1;

    boolean bold = false;
    boolean italic = false;
    boolean error = false;
    /**
     * These hold colour resource ids, not colour values; bind resolves them through ContextCompat.
     */
    int tintColor = R.color.theme_onSurface;
    int titleColor = R.color.theme_onSurface;
    int textColor = R.color.theme_onSurface_text;
    // The watcher added by the last bind; the next bind removes it before adding its own.
    TextWatcher textWatcher;

    /**
     * Only derives state from the Field; nothing is inflated until bind.
     */
    public EventFieldEditView(Context context, Field field, EventFieldListener listener) {
        super(context);
        setListener(listener);
        SubjectResources resources = SubjectResources.getInstance(context);

        this.field = field;
        title = field.name;
        value = field.value;
        type = field.type;
        bold = false;
        // When set, bind() colours the hint red, or for class rows the title and icon.
        error = field.saved;

        if (field.removable) {
            rightIconRes = R.drawable.ic_close_black;
        }
        // Each text-like type gets its hint; class rows get no hint, and their state goes into the
        // title, icon and colour.
        switch (type) {
            case 2: {
                hint = context.getString(R.string.event_field_type_date_hint);
                break;
            }
            case 0: {
                hint = context.getString(R.string.event_field_type_text_hint);
                break;
            }
            case 3: {
                hint = context.getString(R.string.event_field_type_time_hint);
                break;
            }
            case 4: {
                hint = context.getString(R.string.event_field_type_link_text);
                break;
            }
            // Class rows have three states: a linked record shows its name and icon, an empty
            // value shows the hint, and a value with no record shows the not-found label.
            case 5: {
                ClassRecord c = field.classRecord;
                if (c != null) {
                    title = c.name;
                    iconRes = resources.subjectIcons.getIconResource(c.icon);
                } else if (value.isEmpty()){
                    italic = true;
                    title = context.getString(R.string.event_field_type_class_hint);
                    titleColor = R.color.surface_lv4;
                    iconRes = R.drawable.ic_book_outline_black;
                } else {
                    italic = true;
                    title = context.getString(R.string.event_field_class_not_found);
                    iconRes = R.drawable.ic_book_outline_black;
                }
                break;
            }
            case 6: {
                hint = context.getString(R.string.event_field_type_checkbox_hint);
            }

        }

    }

    /**
     * Runs on every attach, so it first resets the typeface, checkbox visibility and text watcher
     * left by an earlier pass, then reapplies all state.
     */
    public void bind() {
        // Before the first inflation findViewById returns null, so getVisibility throws and the
        // layout is inflated into this view once; later binds find the views and reuse them.
        try {
            ((ImageView) findViewById(R.id.eventFieldIcon)).getVisibility();
        } catch (NullPointerException e) {
            View.inflate(getContext(), R.layout.view_eventfield_editview, this);
        }
        ImageView icon = findViewById(R.id.eventFieldIcon);
        ImageView rightIcon = findViewById(R.id.eventFieldIconRight);
        CheckBox checkBox = findViewById(R.id.eventFieldCheckbox);
        TextView textView = findViewById(R.id.eventFieldTitle);
        EditText editText = findViewById(R.id.eventFieldEditText);

        // Without this reset a typeface from an earlier pass would stay; the checkbox is shown
        // again only in the type 6 branch.
        textView.setTypeface(null, Typeface.NORMAL);
        checkBox.setVisibility(View.GONE);

        textView.setText(title);
        // The old watcher is removed before setText, so writing the stored value does not reach
        // the listener as an edit.
        editText.removeTextChangedListener(textWatcher);
        editText.setText(value);

        // The same tint covers the icon and the checkbox, so setTintColor before attach recolours
        // either kind of row.
        icon.setImageTintList(ContextCompat.getColorStateList(getContext(), tintColor));
        checkBox.setButtonTintList(ContextCompat.getColorStateList(getContext(), tintColor));
        textView.setTextColor(ContextCompat.getColor(getContext(), titleColor));
        editText.setTextColor(ContextCompat.getColor(getContext(), textColor));

        // -1 means no right icon; removable fields get the close icon, and its click goes to
        // onRightIconClick.
        if (rightIconRes != -1) {
            rightIcon.setVisibility(VISIBLE);
            rightIcon.setImageDrawable(getContext().getDrawable(rightIconRes));
            rightIcon.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onRightIconClick(rightIcon);
                    }
                }
            });
        } else {
            rightIcon.setVisibility(View.GONE);
        }


        // Per-type wiring; any type not listed gets none and keeps an editable text box.
        switch (type) {
            case 2: {
                icon.setImageDrawable(getContext().getDrawable(R.drawable.ic_outline_calendar_today_24));
                // Date and time rows are not focusable, so no keyboard opens; the click hands the
                // EditText to the listener to fill in.
                editText.setFocusable(false);
                // The listener is checked at bind time: with none, no click handler is set, so it
                // must be set before attach or bind must run again.
                if (listener != null) {
                    editText.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            listener.onTextFieldClick(editText);
                        }
                    });
                }
                break;
            }
            case 3: {
                icon.setImageDrawable(getContext().getDrawable(R.drawable.ic_baseline_access_time_24));
                editText.setFocusable(false);
                if (listener != null) {
                    editText.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            listener.onTextFieldClick(editText);
                        }
                    });
                }
                break;
            }
            case 0: {
                icon.setImageDrawable(getContext().getDrawable(R.drawable.ic_icon_notes_lines_24_black));
                break;
            }
            case 4: {
                icon.setImageDrawable(getContext().getDrawable(R.drawable.ic_link_24));
                // Starts in the link colour; the text watcher below recolours it as the text is
                // edited.
                editText.setTextColor(ContextCompat.getColor(getContext(), R.color.colorPrimaryDark));
                break;
            }
            case 5: {
                editText.setVisibility(View.GONE);
                editText.setVisibility(View.GONE);
                // Class rows hide the text box, so the whole row is the click target.
                if (listener != null) {
                    // Set on this view, not a child, so a click anywhere in the row reaches
                    // onRowClick.
                    this.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            listener.onRowClick();
                        }
                    });
                }
                break;
            }
            case 6: {
                icon.setVisibility(View.GONE);
                textView.setVisibility(View.GONE);
                checkBox.setVisibility(View.VISIBLE);
                // The checkbox row uses the EditText as its label, showing the field name, not its
                // value.
                editText.setText(title);
                // The listener is read inside the callback, so one set after bind still receives
                // changes.
                checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                        if (listener != null) {
                            listener.onCheckChanged(b);
                        }
                    }
                });
                // Only "1" counts as checked. The change listener is set first, so a restored
                // state that differs from the current one is also reported through onCheckChanged.
                checkBox.setChecked(value.equals("1"));
                break;
            }
        }

        if (listener != null) {
            // Registered after setText above, so the value written in this pass is not reported by
            // this watcher.
            editText.addTextChangedListener(textWatcher = new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                }

                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                    // Each change passes the whole current text, not just the changed span.
                    listener.onTextChanged(charSequence.toString());
                    // Link rows turn red while the text fails DateFormats.urlPattern.
                    if (type == 4) {
                        // String.matches must match the whole text, not just a part of it.
                        if (charSequence.toString().matches(DateFormats.urlPattern))
                            editText.setTextColor(ContextCompat.getColor(getContext(), R.color.colorPrimaryDark));
                        else
                            editText.setTextColor(ContextCompat.getColor(getContext(), R.color.theme_error));
                    }
                }

                @Override
                public void afterTextChanged(Editable editable) {

                }
            });
        }
        // Applied after the type switch, so a class record's icon replaces the per-type icon.
        if (iconRes != -1) {
            icon.setImageDrawable(getContext().getDrawable(iconRes));
        }
        if (bold) {
            textView.setTypeface(null, Typeface.BOLD);
        }
        if (italic) {
            textView.setTypeface(null, Typeface.ITALIC);
        }
        // Bold and italic each overwrite the typeface, so the combined case must come last.
        if (bold && italic) {
            textView.setTypeface(null, Typeface.BOLD_ITALIC);
        }
        if (!hint.isEmpty()) {
            editText.setHint(hint);
        }

        // Applied last, so the error colours replace the title colour and tint set above.
        if (error) {
            // Class rows have no visible text box, so the error shows on the title and icon
            // instead.
            if (type != 5) {
                editText.setHintTextColor(ContextCompat.getColor(getContext(), R.color.theme_error));
            } else {
                textView.setTextColor(ContextCompat.getColor(getContext(), R.color.theme_error));
                icon.setImageTintList(ContextCompat.getColorStateList(getContext(), R.color.theme_error));
            }
        }



    }

    /**
     * The layout and values are applied on attach, so setters called before then take effect
     * without a manual bind().
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        bind();
    }

    /**
     * Colour resource id, read only by bind(); set it before the view is attached or call bind()
     * again.
     */
    public EventFieldEditView setTintColor(int tintColor) {
        this.tintColor = tintColor;
        return this;
    }

    /**
     * Date, time and class click handlers and the text watcher are set only when bind runs with a
     * listener; the checkbox and the right icon read it on each event.
     */
    public EventFieldEditView setListener(EventFieldListener listener) {
        this.listener = listener;
        return this;
    }

    /**
     * Set after construction, this replaces the grey that the constructor gives an empty class
     * row.
     */
    public EventFieldEditView setTitleColor(int titleColor) {
        this.titleColor = titleColor;
        return this;
    }

    /**
     * Callbacks for user actions on the row; each row reports only the ones its type wires up.
     */
    public interface EventFieldListener {
        public void onRowClick();
        public void onTextFieldClick(EditText source);
        public void onTextChanged(String text);
        public void onRightIconClick(ImageView icon);
        /**
         * Receives the new checked state, including the one from setChecked during bind when it
         * differs.
         */
        public void onCheckChanged(Boolean value);
    }
}
