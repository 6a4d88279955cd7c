package app.list;

// Layout resource ids for the list items.
public final class LayoutIds {
    /**
     * Passed to the ArrayAdapter constructor and inflated afresh for every row.
     */
    public static final int itemLayout = 2131492930;
    public static final int itemLayoutAlt = 2131492931;
}
