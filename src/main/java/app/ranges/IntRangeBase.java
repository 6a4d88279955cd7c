package app.ranges;

/** Base of the range helpers; it holds nothing of its own. */
class IntRangeBase {
}
