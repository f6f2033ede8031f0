/*
 * Deferred step of a delete that removed the last list item. It reaches the activity through the
 * chain of parent fields that starts at DeleteMediaTask.
 */
package com.image.singleselector;

/**
 * Posted 100 ms after the last item is removed. It reselects, rebuilds the list and makes the
 * recycler visible again.
 */
final class ReselectLastRunnable implements Runnable {
    final DeleteMediaTask ref;

    ReselectLastRunnable(DeleteMediaTask parent) {
        this.ref = parent;
    }

    @Override
    public final void run() {
        // position was size - 1 before removal, so position - 1 is the new last index. For
        // example, with 5 items, deleting index 4 selects 3.
        this.ref.parent.parent.parent.activity.imageSelector.selectedPosition = this.ref.parent.parent.position - 1;
        this.ref.parent.parent.parent.activity.imageSelector.setupRecyclerView(this.ref.parent.parent.parent.activity.recyclerView);
        this.ref.parent.parent.parent.activity.recyclerView.setAlpha(1.0F);
    }
}
