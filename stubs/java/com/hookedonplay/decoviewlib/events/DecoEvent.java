// Replacement for com.hookedonplay.decoviewlib.events.DecoEvent (not served): a timed step for a
// DecoView: show a series (EVENT_SHOW) or move it to a target value, after a delay, over a duration.
package com.hookedonplay.decoviewlib.events;

public class DecoEvent {

    public enum EventType { EVENT_SHOW }

    public interface ExecuteEventListener {
        void onEventStart(DecoEvent decoEvent);

        void onEventEnd(DecoEvent decoEvent);
    }

    // Read by DecoView. A null type is a move to target.
    public final EventType type;
    public final boolean show;
    public final float target;
    public final int index;
    public final long delay, duration;
    public final ExecuteEventListener listener;

    private DecoEvent(Builder b) {
        type = b.type;
        show = b.show;
        target = b.target;
        index = b.index;
        delay = b.delay;
        duration = b.duration;
        listener = b.listener;
    }

    public static class Builder {
        private EventType type;
        private boolean show;
        private float target;
        private int index = -1;
        private long delay, duration = 1000;
        private ExecuteEventListener listener;

        public Builder(EventType type, boolean show) {
            this.type = type;
            this.show = show;
        }

        public Builder(float target) {
            this.target = target;
        }

        /** The series (as numbered by DecoView.addSeries) this event acts on; all series when unset. */
        public Builder setIndex(int index) {
            this.index = index;
            return this;
        }

        public Builder setDelay(long delay) {
            this.delay = delay;
            return this;
        }

        public Builder setDuration(long duration) {
            this.duration = duration;
            return this;
        }

        public Builder setListener(ExecuteEventListener listener) {
            this.listener = listener;
            return this;
        }

        public DecoEvent build() {
            return new DecoEvent(this);
        }
    }
}
