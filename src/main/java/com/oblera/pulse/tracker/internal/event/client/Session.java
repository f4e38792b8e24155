package com.oblera.pulse.tracker.internal.event.client;

import com.oblera.pulse.tracker.internal.utils.ObleraUtils;

import java.util.Date;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

/**
 * startTime is formatted once from the creation date. Later setDate calls move date but never
 * startTime.
 */
class Session {
    private final String id;
    private final String startTime;
    private Date date;

    public Session(String id, Date date) {
        this.id = id;
        this.date = date;
        this.startTime = ObleraUtils.formatDate(date);
    }

    public Date getDate() {
        return date;
    }

    public String getId() {
        return id;
    }

    public String getStartTime() {
        return startTime;
    }

    /**
     * Simple holder for the session with session-related logic.
     */
    public static class SessionHolder {
        /**
         * Maximum gap between event dates within one session.
         */
        private final static long SESSION_TIMEOUT_MS = TimeUnit.MINUTES.toMillis(30);

        private final String organization;
        private Session session;

        public SessionHolder(String organizationId) {
            this.organization = organizationId;
        }

        private Session create(Date date) {
            return new Session(
                    ObleraUtils.formatSessionId(organization, UUID.randomUUID().toString()),
                    date
            );
        }

        /** Forces session holder object to forget current session and create new
         * in the next {@link SessionHolder#retrieveAndProlong} call. */
        public void reset() {
            this.session = null;
        }

        /**
         * @param date date to be set to session if it has one or a base of a new session if it doesn't
         * @return current session or a new one if date is too big or there was no session.
         */
        public Session retrieveAndProlong(Date date) {
            if (session == null) {
                session = create(date);
            }
            else if (date.getTime() - session.getDate().getTime() >= SESSION_TIMEOUT_MS) {
                session = create(date);
            }
            else {
                setDate(session, date);
            }

            return session;
        }
    }

    public static void setDate(Session session, Date date) {
        session.date = date;
    }
}
