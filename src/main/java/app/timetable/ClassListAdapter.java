/*
 * Shows class records as swipe-to-reveal rows and routes row taps and toolbox buttons to a
 * ClassActionListener. Each ClassViewHolder wires the more button and the default swipe handling
 * once in its constructor. It re-wires the click handlers on every bind so they capture the
 * current record and position. Sliding a row fades in the toolbox and scales the row's first
 * child. Edit and item-click wait for the close animation by swapping in a one-shot SwipeListener
 * that restores the default one, and ViewBinderHelper tracks open state per record id.
 */
package app.timetable;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.chauthai.swipereveallayout.SwipeRevealLayout;
import com.chauthai.swipereveallayout.ViewBinderHelper;
import com.zalririx.app.scheduler.R;

import java.util.List;

import app.model.ClassRecord;
import app.scheduler.Easing;
import app.scheduler2.SubjectResources;

public class ClassListAdapter
        extends RecyclerView.Adapter<ClassListAdapter.ClassViewHolder>
{

    /**
     * The shared SubjectResources instance, used to turn a record's icon value into a drawable
     * resource.
     */
    private SubjectResources iconRegistry;

    /**
     * Held by reference and not copied, so changes to the caller's list show only after the
     * adapter is notified.
     */
    private final List<ClassRecord> classes;

    private final ViewBinderHelper viewBinder
            = new ViewBinderHelper();
    /**
     * Package-private and not final, and each callback reads it at click time, so replacing it
     * redirects later actions.
     */
    ClassActionListener listener;


    public ClassListAdapter(Context context,
                            final List<ClassRecord> classes,
                            ClassActionListener listener)
    {
        this.iconRegistry = SubjectResources.getInstance(context);
        this.classes = classes;
        this.listener = listener;
        // With openOnlyOne set, opening one row closes whichever row was open before.
        viewBinder.setOpenOnlyOne(true);
    }


    @NonNull
    @Override
    public ClassViewHolder onCreateViewHolder(@NonNull
                                                final ViewGroup parent,
                                        final int viewType)
    {
        // The inflated root must be a SwipeRevealLayout, because ClassViewHolder casts the view to
        // one.
        final View view
                = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.template_classesfragment_class,
                        parent,
                        false);

        return new ClassViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final ClassViewHolder holder,
                                 final int position)
    {
        final ClassRecord classRecord = this.classes.get(position);
        // Open state is keyed by the record id as a string, so ids must be unique in the list for
        // each row to keep its own state when views are recycled.
        this.viewBinder.bind(holder.swipeLayout, String.valueOf(classRecord.id));
        holder.bindItem(classRecord, position);
    }

    @Override
    public int getItemCount()
    {
        return this.classes.size();
    }

    class ClassViewHolder extends RecyclerView.ViewHolder
    {

        private final LinearLayout toolboxLayout;
        private final ImageView moreButton,
                cancelButton,
                editButton,
                deleteButton;
        final SwipeRevealLayout swipeLayout;
        final LinearLayout bodyLayout;
        private final TextView classNameView;
        private final TextView teacherView;
        private final ImageView iconView;

        /**
         * Default listener: sliding drives the toolbox fade and scale, and the onClosed callback hides
         * the toolbox again. The per-action listeners below reinstate this one when they finish.
         */
        SwipeRevealLayout.SwipeListener swipeListener
                = new SwipeRevealLayout.SwipeListener()
        {
            @Override
            public void onSlide(final SwipeRevealLayout view, final float slideOffset)
            {
                applySwipeProgress(slideOffset);
            }

            @Override
            public void onOpened(final SwipeRevealLayout view)
            {
                //Do nothing
            }

            @Override
            public void onClosed(final SwipeRevealLayout view)
            {
                toolboxLayout.setVisibility(View.INVISIBLE);
            }
        };

        /**
         * Finds the views once and wires the handlers that do not depend on the bound record. The
         * toolbox starts invisible until a slide reports progress.
         */
        ClassViewHolder(@NonNull View view)
        {
            super(view);
            swipeLayout = (SwipeRevealLayout) view;
            this.classNameView = view.findViewById(R.id.template_item_class_name);
            this.teacherView = view.findViewById(R.id.template_item_class_teacher);
            this.iconView = view.findViewById(R.id.template_item_class_icon);
            this.bodyLayout = view.findViewById(R.id.template_classFragment_class_body);
            this.moreButton = view.findViewById(R.id.template_classFragment_class_moreButton);
            moreButton.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(final View view)
                {
                    // Opening with animation reports onSlide progress, and that progress is what
                    // makes the toolbox visible.
                    swipeLayout.open(true);
                }
            });
            this.cancelButton = view.findViewById(R.id.template_classFragment_class_cancelButton);
            this.editButton = view.findViewById(R.id.template_classFragment_class_editButton);
            this.deleteButton = view.findViewById(R.id.template_classFragment_class_deleteButton);

            this.toolboxLayout
                    = view.findViewById(R.id.template_classFragment_class_toolbox);
            toolboxLayout.setVisibility(View.INVISIBLE);
            swipeLayout.setSwipeListener(this.swipeListener);
        }

        /**
         * value is the slide offset. It sets the toolbox alpha directly and, through easeOutBack,
         * the scale of the layout's first child. The toolbox is made visible on every slide, and
         * only the onClosed callback hides it.
         */
        void applySwipeProgress(final float value)
        {
            toolboxLayout.setVisibility(View.VISIBLE);
            // The slide offset runs from 0 when closed to 1 when open, so an offset of 0.5 leaves
            // the toolbox half transparent.
            toolboxLayout.setAlpha(value);
            swipeLayout.getChildAt(0)
                    .setScaleX((float) Easing.easeOutBack(value));
            swipeLayout.getChildAt(0)
                    .setScaleY((float) Easing.easeOutBack(value));
        }

        /**
         * Replaces every click handler on each bind, so a recycled holder never reports a previous
         * record's id. The position given to listeners is the one captured here, not a live
         * lookup.
         */
        void bindItem(final ClassRecord classRecord, final int position)
        {
            this.classNameView.setText(classRecord.name);
            this.teacherView.setText(classRecord.teacher);
            this.iconView.setImageResource(
                    this.getAdapter()
                            .iconRegistry.subjectIcons.getIconResource(classRecord.icon));
            // classRecord.colour indexes SubjectResources.colourResIds directly and must be a
            // valid index into that array.
            this.bodyLayout.setBackgroundTintList(
                    androidx.core.content.ContextCompat.getColorStateList(this.bodyLayout.getContext(),
                            SubjectResources
                                    .colourResIds[classRecord.colour
                                    ])
            );
            // When isOpened() is true, a one-shot listener is installed before close(true) is called, so it
            // is in place for the onClosed callback that follows. That callback reports the click and
            // then reinstates swipeListener. Otherwise the click is reported at once.
            this.bodyLayout.getChildAt(0).setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(final View view)
                {
                    if (swipeLayout.isOpened())
                    {

                        swipeLayout.setSwipeListener(new SwipeRevealLayout.SwipeListener()
                        {
                            @Override
                            public void onSlide(final SwipeRevealLayout view,
                                          final float slideOffset)
                            {
                                applySwipeProgress(slideOffset);
                            }

                            @Override
                            public void onOpened(final SwipeRevealLayout view)
                            {

                            }

                            @Override
                            public void onClosed(final SwipeRevealLayout view)
                            {
                                getAdapter().listener.onItemClick(classRecord.id,
                                        position,
                                        bodyLayout);
                                swipeLayout.setSwipeListener(swipeListener);
                            }
                        });
                        swipeLayout.close(true);


                    } else
                    {
                        getAdapter().listener.onItemClick(classRecord.id,
                                                                      position,
                                                                      bodyLayout);
                    }

                }
            });
            editButton.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(final View view)
                {
                    // Edit waits for the onClosed callback before calling onEdit, then restores the
                    // default listener.
                    swipeLayout.setSwipeListener(new SwipeRevealLayout.SwipeListener()
                    {
                        @Override
                        public void onSlide(final SwipeRevealLayout view, final float slideOffset)
                        {
                            applySwipeProgress(slideOffset);
                        }

                        @Override
                        public void onOpened(final SwipeRevealLayout view)
                        {

                        }

                        @Override
                        public void onClosed(final SwipeRevealLayout view)
                        {
                            getAdapter().listener.onEdit(classRecord.id,
                                                                 position,
                                                                 bodyLayout);
                            swipeLayout.setSwipeListener(swipeListener);
                        }
                    });
                    swipeLayout.close(true);
                }
            });
            deleteButton.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(final View view)
                {
                    // Delete calls close(true) and reports onDelete straight away, without waiting for
                    // any callback.
                    swipeLayout.close(true);
                    getAdapter().listener.onDelete(classRecord.id,
                                                           position,
                                                           bodyLayout);
                }
            });
            cancelButton.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(final View view)
                {
                    // Cancel only closes the row, and while the default listener is installed its
                    // onClosed hides the toolbox.
                    swipeLayout.close(true);
                }
            });
        }

        /**
         * Returns the enclosing adapter so the anonymous listeners can reach its listener and
         * iconRegistry fields. This works because the holder is an inner, non-static class.
         */
        final ClassListAdapter getAdapter()
        {
            return ClassListAdapter.this;
        }
    }

    /**
     * Each callback receives the record id, the position captured at bind time and the row's
     * bodyLayout as the view.
     */
    public static interface ClassActionListener
    {
        void onItemClick(int classId, int position, @Nullable View view);

        void onDelete(int classId, int position, @Nullable View view);

        void onEdit(int id, int position, @Nullable View view);
    }

}
