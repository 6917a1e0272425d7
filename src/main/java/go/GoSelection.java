package go;

/**
 *  Selection hit record, linked in the selection list.
 */
public class GoSelection {
    Go go;
    int stackSize;
    /**
     * Indexed without a bounds check; i must lie within the array, and stackSize gives
     * the count.
     */
    int name[];
    double zMin;
    double zMax;
    GoSelection next;
    GoSelection prev;

    protected
    GoSelection(Go go) {
        this.go = go;
    }

    public int
    stackSize() {
        return stackSize;
    }

    public int
    name(int i) {
        return name[i];
    }

    public double
    zMin() {
        return zMin;
    }

    public double
    zMax() {
        return zMax;
    }

    /**
     * The list is circular, so reaching the head again marks the end and yields null.
     */
    public GoSelection
    next() {
        if (next == go.selectionList.head)
            return null;
        return next;
    }
}
