/*
 * Shows a day's timetable slots in a RecyclerView, choosing a class or recess row layout from each
 * slot's type. onCreateViewHolder inflates the layout and finds its views, and onBindViewHolder
 * fills them from the slot, its ClassRecord and the 12/24-hour setting. A row's highlight depends
 * on the checked flags of every slot up to and including it. In edit mode each row shows an edit
 * button that reports the slot to the listener, and tapping a class row opens its class screen
 * only while edit mode is off.
 */
package app.timetable;

import android.app.Activity;
import android.app.ActivityOptions;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.zalririx.app.scheduler.Activities.viewClassActivity;
import com.zalririx.app.scheduler.R;

import java.util.ArrayList;
import java.util.List;

import app.model.ClassRecord;
import app.model.TimetableSlot;
import app.prefs.SettingsManager;
import app.scheduler2.SubjectResources;

public class SlotAdapter extends RecyclerView.Adapter<SlotAdapter.SlotViewHolder> {

    /**
     * Starts as an empty list, so a null list passed to the constructor gives an adapter with no
     * rows.
     */
    private List<TimetableSlot> slots= new ArrayList<>();
    private boolean editMode = false;
    private SlotAdapter.OnSlotClickListener clickListener;
    SettingsManager settings;
    Context context;


    public SlotAdapter(List<TimetableSlot> slots, SlotAdapter.OnSlotClickListener clickListener,Context context) {
        if(slots!=null) {
            // The caller's list is kept by reference rather than copied, so later changes to it
            // appear here once the adapter is notified.
            this.slots = slots;
        }
        this.clickListener = clickListener;
        this.settings = new SettingsManager(context);
        this.context = context;
    }

    @Override
    public void onBindViewHolder(@NonNull SlotAdapter.SlotViewHolder holder, int position) {
        TimetableSlot slot = slots.get(position);
        ClassRecord clazz = slot.classInfo;


        // The start time is rebuilt from the first two entries of timeParts, read as hour then
        // minute, before it is formatted.
        slot.setStartHourMinute(Integer.parseInt(slot.timeParts[0]),Integer.parseInt(slot.timeParts[1]));
        slot.setDuration(slot.duration);

        // Only the first space-separated token of the formatted time goes into the time view, and
        // the AM/PM label is derived from the hour instead.
        String[] timeParts = slot.formatTime(slot.startTime,settings.getSettings().use12HourTime).split(" ");

        holder.setStartTime(timeParts[0]);
        holder.setAmPm(slot.startTime.getHourOfDay()<12,settings.getSettings().use12HourTime);

        // Only class rows (type 0) have name, teacher, room and icon views, and these fields stay
        // null in recess holders, so these setters must not run for other types.
        if(holder.getItemViewType()==0) {
            holder.setClassName(clazz.name);
            holder.setIcon(clazz.icon);
            holder.setSlotTint(clazz.colour);
            holder.setTeacher(clazz.teacher);
            holder.setRoomNo(slot.room);
            holder.bindClickToOpenClass(context,slot,position);
        }

        // Pinned slots after a checked slot are no longer highlighted
        boolean checkedSoFar = false;
        // Each bind rescans from index 0, so binding row n reads n+1 slots.
        for (int i = 0; i <= position; i++) checkedSoFar = checkedSoFar || slots.get(i).checked;


        // setHighlight gives its first flag priority, so a checked slot gets the primary-light
        // background even when it is also pinned. A pinned slot is shaded only while no checked
        // slot comes before it in the list, whatever order the rows are bound in.
        holder.setHighlight(slot.checked, !checkedSoFar && slot.pinned,context);
        holder.bindEditButton(editMode,slot,clickListener,position);
    }

    @NonNull
    @Override
    public SlotAdapter.SlotViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view;
        if(viewType == 0){
            view = inflater.inflate(R.layout.template_timetable_slot_class, parent, false);
        }else{
            view = inflater.inflate(R.layout.template_timetable_slot_recess, parent, false);
        }

        return new SlotAdapter.SlotViewHolder(view,viewType);
    }

    /**
     * Rows that are already bound keep their old edit button until they are bound again, for
     * example after notifyDataSetChanged.
     */
    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
    }

    @Override
    public int getItemCount() {
        return slots.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The type chooses the layout: 0 inflates the class row and any other value inflates the
        // recess row.
        return slots.get(position).type;
    }

    public interface OnSlotClickListener{
        void onSlotClick(TimetableSlot slot, int position);
    }


    static class SlotViewHolder extends RecyclerView.ViewHolder{

        private TextView startTime;
        private TextView ampm;
        private TextView className;
        private TextView teacher;
        private TextView roomNo;
        private ImageView icon;
        private ImageView editButton;
        private LinearLayout container;
        private LinearLayout timeBlock;
        /**
         * Java runs this field initializer after super(itemView), so itemView is already set when
         * it is read here.
         */
        private SubjectResources iconHelper = SubjectResources.getInstance(itemView.getContext());
        private View root;

        /**
         * Records the edit mode from the last bind so the class click handler can skip opening the
         * class while editing.
         */
        private boolean editVisible = false;
        SlotViewHolder(@NonNull View itemView, int type) {
            super(itemView);
            boolean isClass = (type == 0);
            startTime = itemView.findViewById(R.id.slot_starttime);
            ampm = itemView.findViewById(R.id.slot_ampm);
            editButton = itemView.findViewById(R.id.slot_edit_button);
            container = itemView.findViewById(R.id.slot_container);
            timeBlock = itemView.findViewById(R.id.slot_time_block);
            root = itemView;

            if (isClass) {
                teacher   = itemView.findViewById(R.id.template_item_class_teacher);
                className = itemView.findViewById(R.id.template_item_class_name);
                roomNo    = itemView.findViewById(R.id.template_item_class_roomno);
                icon      = itemView.findViewById(R.id.template_item_class_icon);


            }

        }


        /**
         * A null or empty room sets the view to GONE, so it takes no space in the row.
         */
        void setRoomNo(String roomNoTxt) {
            if (roomNoTxt == null || roomNoTxt.isEmpty()) {
                roomNo.setVisibility(View.GONE);
            } else {
                roomNo.setVisibility(View.VISIBLE);
                roomNo.setText(roomNoTxt);
            }
        }

        /**
         * The listener captures the slot and position given at this bind.
         */
        void bindEditButton(boolean editMode, TimetableSlot slot, OnSlotClickListener clickListener,int position) {
            editButton.setVisibility(editMode ? View.VISIBLE : View.GONE);
            editButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    clickListener.onSlotClick(slot,position);
                }
            });

            editVisible = editMode;
        }

        void setAmPm(boolean isAm,boolean twelveHour) {
            // The text is always set, and only the visibility depends on the 12-hour setting.
            ampm.setText(isAm ? "AM" : "PM");
            ampm.setVisibility(twelveHour ? View.VISIBLE : View.GONE);
        }

        /**
         * The first matching flag wins, in the order checked, pinned, neither, so exactly one of
         * three background and text colour sets is applied.
         */
        public void setHighlight(boolean checked,boolean pinned,Context context){
            if(checked){
                root.setBackgroundColor(ContextCompat.getColor(context,R.color.colorPrimaryLight));
                startTime.setTextColor(ContextCompat.getColor(context,R.color.surface_lv5));
                ampm.setTextColor(ContextCompat.getColor(context,R.color.surface_lv5));
            }
            else if(pinned){
                root.setBackgroundColor(ContextCompat.getColor(context,R.color.surface_lv2));
                startTime.setTextColor(ContextCompat.getColor(context,R.color.surface_lv5));
                ampm.setTextColor(ContextCompat.getColor(context,R.color.surface_lv5));
            }else{
                root.setBackgroundColor(ContextCompat.getColor(context, android.R.color.transparent));
                startTime.setTextColor(ContextCompat.getColor(context,R.color.surface_lv3));
                ampm.setTextColor(ContextCompat.getColor(context,R.color.surface_lv3));
            }
        }

        /**
         * The context must be an Activity, because it is cast for the shared-element transition
         * that animates container as "class_body".
         */
        void bindClickToOpenClass(Context context, TimetableSlot slot,int position) {
            // The click is attached to the container's first child, not to the whole row.
            container.getChildAt(0).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Log.d("TAG", "onClick: Class clicked");
                    if(!editVisible) {
                        Intent intent = new Intent(context, viewClassActivity.class);
                        intent.putExtra("CLASS_ID",slot.classId);

                        ActivityOptions options = ActivityOptions
                                .makeSceneTransitionAnimation((Activity) context, Pair.create(container,"class_body"));

                        context.startActivity(intent,options.toBundle());
                    }
                }
            });
        }


        /**
         * colour is used as an index into SubjectResources.colourResIds, so it must be within that
         * array's bounds.
         */
        void setSlotTint(int colour){
            container.setBackgroundTintList(
                    ContextCompat.getColorStateList(itemView.getContext(),
                            SubjectResources.colourResIds[colour]));
        }

        /**
         * icon is an id that subjectIcons maps to a drawable resource.
         */
        void setIcon(int icon){
            this.icon.setImageResource(iconHelper.subjectIcons.getIconResource(icon));
        }

        void setClassName(String className){
            this.className.setText(className);
        }

        void setTeacher(String teacher){
            this.teacher.setText(teacher);
        }

        void setStartTime(String startTime){
            this.startTime.setText(startTime);
        }


    }
}
