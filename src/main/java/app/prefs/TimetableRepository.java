package app.prefs;

import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;

import app.database.ScheduleDao;
import app.model.Schedule;
import app.model.TimetableSlot;
import app.model.Timetable2;

import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

import net.danlew.android.joda.JodaTimeAndroid;

import org.joda.time.DateTimeZone;
import org.joda.time.LocalDate;
import org.joda.time.LocalTime;

// This class creates the relationship between timetables and classes and allows
// other activities to access a timetable, and add or remove a task.
public class TimetableRepository {
    /**
     * Loads a schedule with all its days and their tasks off the main thread, then hands the
     * result to the callback. A null result means the id has no schedule row or the schedule has
     * no day rows.
     */
    private class LoadTimetableTask extends AsyncTask<Integer, Boolean, Schedule> {
        public ResultCallback callback;

        LoadTimetableTask(ResultCallback callback)
        {
            this.callback = callback;
        }

        @Override
        protected Schedule doInBackground(Integer... params)
        {
            // Check if timetable exists
            int id = params[0];
            // An unknown schedule id ends the load with null, which the constructor reports as
            // onFailed.
            Cursor cursor = scheduleDao.getScheduleById(id);
            if (cursor.getCount() == 0) {
                cursor.close();
                return null;
            }
            Schedule scheduleFromDb = new Schedule(cursor);
            cursor.close();

            // Get each day
            Cursor dayCursor = scheduleDao.getTimetablesForSchedule(id);
            // A schedule with no day rows also ends with null, so the listener cannot tell it
            // apart from a missing id.
            if (dayCursor.getCount() == 0) {
                dayCursor.close();
                return null;
            }
            // Each constructor reads the cursor's current row and this loop advances it, so the
            // cursor is expected to already sit on its first row.
            while (!dayCursor.isAfterLast())
            {
                Timetable2 timetable2 = new Timetable2(dayCursor);
                // Get day tasks
                Cursor slotCursor = scheduleDao.getSlotsByTimetable(timetable2.id);
                while (!slotCursor.isAfterLast())
                {
                    TimetableSlot task = new TimetableSlot(slotCursor);
                    // Only type 0 tasks refer to a class, so only they get class info attached.
                    if (task.type == 0)
                    {
                        task.classInfo = classRepository.getById(task.classId);
                    }
                    // Add task to its day
                    timetable2.slots.add(task);
           		    // Get the next slot
           		    slotCursor.moveToNext();
                }
                slotCursor.close();
                // Add day to timetable
                scheduleFromDb.items.add(timetable2);
                // Get next day
                dayCursor.moveToNext();
            }
            dayCursor.close();
            return scheduleFromDb;
        }

        @Override
        protected void onPostExecute(Schedule result)
        {
            // AsyncTask runs onPostExecute on the main thread, so the callback can touch views.
            callback.onResult(result);
        }
    }
    public interface ResultCallback {
        void onResult(Schedule result);
    }
    public interface Listener
    {
        void onLoaded();
        void onFailed();
    }
    // Listener to notify when the timetable has been loaded
    Listener listener;
    // The currently loaded timetable
    public Schedule timetable;
    // Cotext to get DB insatances
    private Context context;
    // Database and table helpers
    private ScheduleDao scheduleDao;
    private ScheduleRepository classRepository;

    /**
     * This constructor loads nothing and leaves timetable null. placeTask, removeTask and
     * updateTask walk timetable.items, so they need the loading constructor and a finished load.
     */
    public TimetableRepository(Context context) {
        // Joda needs its Android time zone data set up from a context before zones are used below.
        JodaTimeAndroid.init(context);
        // Aligns Joda's default zone with the device zone, so LocalDate.now() and new LocalTime()
        // use local wall time.
        DateTimeZone.setDefault(DateTimeZone.forTimeZone(TimeZone.getDefault()));
        // Initlize internal members
        this.context = context;
        // Get Database instances
        scheduleDao = new ScheduleDao(context);
        classRepository = new ScheduleRepository(context);
    }

    public TimetableRepository(Context context, int timetableID, Listener listener) {
        JodaTimeAndroid.init( context);
        DateTimeZone.setDefault(DateTimeZone.forTimeZone(TimeZone.getDefault()));
        // Initlize internal members
        this.context = context;
        // Get Database instances
        scheduleDao = new ScheduleDao(context);
        classRepository = new ScheduleRepository(context);

        // Manage the listener for when the timetable is loaded
        this.listener = listener;
        // timetable is assigned only when the result arrives, so until onLoaded fires it is still
        // null.
        LoadTimetableTask task = new LoadTimetableTask(new ResultCallback() {
            @Override
            public void onResult(Schedule result) {
                if (result == null) {
                    // Timetable ID does not exist in database
                    listener.onFailed();
                } else {
                    // Set new timetable
                    timetable = result;
                    // Days are labelled before listeners see the timetable.
                    timetable.labelDays();
                    // Notify callback for successful load
                    listener.onLoaded();
                }
            }
        });
        task.execute(timetableID);
    }

    // Loads the day of the given week that matches today's weekday
    public Timetable2 loadDay(int scheduleId, int week)
    {
        
        // Joda numbers days Monday = 1 through Sunday = 7.
        int dayOfWeek = LocalDate.now().getDayOfWeek();

        // Get the days of the timetable
        Cursor cursor = scheduleDao.getTimetablesForSchedule(scheduleId);
        // Move to the requested day
        cursor.moveToPosition((week * 7) + (dayOfWeek - 1));
        // The row position is week * 7 + (dayOfWeek - 1). For example, week 1 on a Wednesday gives
        // 7 + 2 = 9. This needs the day rows to come back Monday first, seven per week. Unlike the
        // background load, no class info is attached here.
        Timetable2 timetable2 = new Timetable2(cursor);
        cursor.close();
        // Get day tasks
        Cursor slotCursor = scheduleDao.getSlotsByTimetable(timetable2.id);
        while (!slotCursor.isAfterLast())
        {
            TimetableSlot task = new TimetableSlot(slotCursor);
            // Add task to its day
            timetable2.slots.add(task);
   		    // Get the next slot
   		    slotCursor.moveToNext();
        }
        slotCursor.close();
        return timetable2;
    }

    // Creates timetable reference from a cursor
    public Schedule getTimetable(int scheduleId)
    {
        // Builds only the schedule row; its days and tasks are not loaded.
        Cursor cursor = scheduleDao.getScheduleById(scheduleId);
        // Create timetable reference
        Schedule timetable = new Schedule(cursor);
        cursor.close();
        return timetable;
    }

        // Place Task in correct location within the timetable, return the index it fits to
        private int placeTask(TimetableSlot task)
        {
            // Get the correct day from timetable
            for (Timetable2 timetable2: timetable.items)
            {
                // Keeps each day's slots ordered by start time. The task goes before the first
                // slot that starts after it, so a task with an equal start time lands after the
                // existing ones. For example, inserting 10:00 into [9:00, 10:00, 11:00] gives
                // index 2.
                if (timetable2.hasId(task.ttId))
                {
				    // Once we find the correct day, check the appopriate section
				    // where to insert the task
				    for (TimetableSlot slot: timetable2.slots)
				    {
				    	// Make sure we place tasks in order by their start times
				        if (slot.isStartAfter(task.formatTime(task.startTime, false)))
				        {
				            // Place the task in this slot
				            int index = timetable2.slots.indexOf(slot);
				            timetable2.slots.add(index, task);
                            return index;
				        }
				    }

				    // No later task was found, place the task after the last one
				    int index = timetable2.slots.size();
				    timetable2.slots.add(task);
				    return index;
                }
            }

            // Also returned when no loaded day has the task's ttId, which looks the same as
            // inserting at the front.
            return 0;
        }

        // Insert task into the database, returns the index of the task on the timetable
        public int addTask(TimetableSlot task) {
            // The new database id is stored on the task before placing it, because removeTask and
            // updateTask find tasks by id.
            task.id =  scheduleDao.insertTimetableSlot(task.type, task.ttId, task.duration, task.formatTime(task.startTime, false), task.classId, task.room);
            if (task.type == 0)
            {
                task.classInfo = classRepository.getById(task.classId);
            }
            return placeTask(task);
        }

        /* ------------------ TASK INSERTION / UPDATE -------------------- */
        public int saveTask(TimetableSlot task) {
            // Writes only to the database. The loaded timetable is not changed, and the new id is
            // returned rather than stored on the task.
            return scheduleDao.insertTimetableSlot(task.type, task.ttId, task.duration, task.formatTime(task.startTime, false), task.classId, task.room);
        }

        /**
         * Drops the in-memory copy from the day matching ttId, then always deletes the database
         * row, even when no in-memory copy was found.
         */
        public void removeTask(TimetableSlot task) {
            for (Timetable2 timetable2: timetable.items)
            {
                if (timetable2.hasId(task.ttId))
                {
				    // Once we find the correct day, look for the task with the same id
				    int dayIndex = timetable.items.indexOf(timetable2);
				    for (TimetableSlot slot: timetable2.slots)
				    {
				        if (slot.id == task.id)
				        {
				            // Remove the task from this slot
				            int index = timetable2.slots.indexOf(slot);
				            // The break right after removing stops the for-each from going on over
				            // a changed list, which would throw ConcurrentModificationException.
				            timetable.items.get(dayIndex).slots.remove(index);
				            break;
				        }
				    }

				    // If an itemwas found exit the loop
				    break;
                }
            }
            scheduleDao.deleteSlot(task.id);
        }

        public void updateTask(TimetableSlot task) {
            // The database is updated first. The in-memory copy is moved only if it is found in
            // the day matching the task's current ttId.
            scheduleDao.updateSlot(task);
            for (Timetable2 timetable2: timetable.items)
            {
                // Get the day the task belongs to
                if (timetable2.hasId(task.ttId))
                {
				    int dayIndex = timetable.items.indexOf(timetable2);
                    // Check the appopriate section where to update the task
				    for (TimetableSlot slot: timetable2.slots)
				    {
				        if (slot.id == task.id)
				        {
				            // Remove the old task
				            int index = timetable2.slots.indexOf(slot);
				            // Removing and then placing again re-sorts the task when its start
				            // time changed. Returning right after keeps the for-each from
				            // continuing over the modified list.
				            timetable.items.get(dayIndex).slots.remove(index);
                            // Place the task in its correct order
                            placeTask(task);
                            return;
				        }
				    }
                    return;
                }
            }
        }

        // Update a list of upcoming tasks
        // Returns only tasks occuring next
        public List<TimetableSlot> getUpcomingTasks(List<TimetableSlot> tasks)
        {
           // Finds the first task in list order that starts strictly after now, and every later
           // task with that same start time. The list is empty when no task is still to start. For
           // example, at 10:00 with [9:00, 11:00, 11:00, 12:00] it returns both 11:00 tasks.
           List<TimetableSlot> upcomingTasks = new ArrayList<>();
      	   LocalTime now = new LocalTime();
           LocalTime start = null;
           for (int i = 0; i < tasks.size(); i++)
           {
           	  // Find the first task that has not started yet
           	  if (now.isBefore(tasks.get(i).startTime))
           	  {
           	      TimetableSlot task = tasks.get(i);
                  if (task.type == 0)
                  {
                      // Providate a referene of Class info
                      task.classInfo = classRepository.getById(task.classId);
                  }
                  // Add task to the upcoming tasks
           	      upcomingTasks.add(task);
                  // Record the start time
           	      start = task.startTime;
           	      // Check if there are tasks at the same time
           	      int j = i + 1;
           	      // Go throught each remaining element to see if it matches the time
           	      while(j < tasks.size())
           	      {
           	          TimetableSlot nextTask = tasks.get(j);
           	          if (nextTask.startTime.equals(start))
           	          {
                          if (nextTask.type == 0)
                          {
                              // Providate a referene of Class info
                              nextTask.classInfo = classRepository.getById(nextTask.classId);
                          }
           	              upcomingTasks.add(nextTask);
           	          }
      	              j++;
           	      }
                  // Break when upcoming tasks have been added
           	      break;
           	  }
           }
           return upcomingTasks;
        }

        /**
         * Returns the tasks running now, which starts inclusive and ends exclusive. It also sets
         * flags on every task: checked marks a running task, and pinned marks the next group yet
         * to start. The branch order matters, because a running task is never pinned.
         */
        public List<TimetableSlot> getCurrentTasks(List<TimetableSlot> tasks)
        {
            List<TimetableSlot> nextTasks = new ArrayList<>();
            LocalTime now = new LocalTime();
            boolean pinned = false;
            for (int i = 0; i < tasks.size(); i++)
            {
           	    TimetableSlot task = tasks.get(i);
           	    // Check if the task has started and not ended
           	    if ((now.isAfter(task.startTime) || now.isEqual(task.startTime)) && now.isBefore(task.endTime))	
           	    {
                    if (task.type == 0)
                    {
                        // Providate a referene of Class info
                        task.classInfo = classRepository.getById(task.classId);
                    }
                    
                    // Mark the task as running
                    task.checked = true;
                    task.pinned = false;
                    // Add reference to the task to the return values
           	        nextTasks.add(task);
           	    }
           	    // Check if any tasks at the same time can be fit in
           	    else if (i > 0 && tasks.get(i - 1).pinned && task.startTime.isEqual(tasks.get(i - 1).startTime))
           	    {
           	        task.pinned = true;
           	        task.checked = false;
           	    }
           	    // Check if the task is the first item in the timetable and its not started yet
           	    else if (i == 0 && now.isBefore(task.startTime))
           	    {
           	        task.pinned = true;
           	        task.checked = false;
           	        // pinned stops later not-yet-started tasks from also being pinned, so only one
           	        // next group is marked.
           	        pinned = true;
           	    }
           	    // If no tasks are pinned, pin the next task after them
           	    else if (i > 0 && now.isBefore(task.startTime) && !pinned)
           	    {
           	        task.pinned = true;
           	        task.checked = false;
           	        pinned = true;
           	    }
           	    else
           	    {
           	        task.checked = false;
           	        task.pinned = false;
           	    }
            }
            return nextTasks;
        }

        // Get latest task
        public TimetableSlot getLatestTask(List<Timetable2> days)
        {
            TimetableSlot latestTask = null;
            for (int i = 0; i < days.size(); i++)
            {
            	Timetable2 day = days.get(i);
           	    for (TimetableSlot task: day.slots)
           	    {
           		    // The strict comparison keeps the first task found when end times tie. An
           		    // empty list of days returns null.
           		    if (latestTask == null || task.endTime.isAfter(latestTask.endTime))
           		    {
           		        latestTask = task;
           	        }
           	    }
            }
            return latestTask;
        }
        
        // Get earliest task
        public TimetableSlot getEarliestTask(List<Timetable2> days)
        {
            TimetableSlot earliestTask = null;
            for (int i = 0; i < days.size(); i++)
            {
            	Timetable2 day = days.get(i);
           	    for (TimetableSlot task: day.slots)
           	    {
           		    // The first task found wins when start times tie. No slots at all gives null.
           		    if (earliestTask == null || task.startTime.isBefore(earliestTask.startTime))
           		    {
           		        earliestTask = task;
           	        }
           	    }
            }
            return earliestTask;
        }

        /* ----------------- TIMETABLE INSERTION -------------- */
        public List<Schedule> getTimetables()
        {
            List<Schedule> timetables = new ArrayList<>();
            Cursor cursor = scheduleDao.getAllSchedules();
            while (!cursor.isAfterLast())
            {
                Schedule table = new Schedule(cursor);
                timetables.add(table);
                // Get the next slot
                cursor.moveToNext();
            }
            cursor.close();
            return timetables;
        }
        /**
         * With applyFlags, it creates one day row per index from 0 to numWeeks * 7 - 1. For
         * example, 2 weeks gives 14 rows, which matches the week * 7 + day positions used by
         * loadDay.
         */
        public int createTimetable(String title, int numWeeks, boolean applyFlags)
        {
            int id = scheduleDao.insertSchedule(title, numWeeks);
            if (applyFlags)
            {
            	for (int i = 0; i < (numWeeks * 7); i++)
            	{
            		scheduleDao.insertTimetable(id, i);
                }
            }
            return id;
        }

        /* ------------------- EXISTING TIMETABLE ---------------------- */

        public int addDay(int scheduleId, int index)
        {
            return scheduleDao.insertTimetable(scheduleId, index);
        }

        public Boolean[] getClassSlotFlags(int classId, int scheduleId)
        {
            return scheduleDao.getClassSlotFlags(classId, scheduleId);
        }

        public void setDayEnabled(boolean enabled, int dayIndex, int scheduleId)
        {
            scheduleDao.setDayEnabled(enabled, dayIndex, scheduleId);
        }

        public boolean[] getDayFlags(int id)
        {
            return scheduleDao.getWeekEnabledFlags(id);
        }

        public void setStartDay(int startDay, int scheduleId)
        {
            scheduleDao.setScheduleStartDay(startDay, scheduleId);
        }

        public void setName(int id, String title)
        {
            scheduleDao.renameSchedule(id, title);
        }

        public void deleteTimetable(int id)
        {
            scheduleDao.deleteSchedule(id);
        }

}
