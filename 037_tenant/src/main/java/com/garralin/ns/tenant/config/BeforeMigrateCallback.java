/*
 * Flyway callback limited to the before-migrate event. When the context carries a statement, it
 * prints that SQL, then prints a copy with "public." stripped and " geometry(" requalified, using
 * the same two replace steps as the after-error callback. It sends nothing to the database.
 */
package com.garralin.ns.tenant.config;

import org.flywaydb.core.api.callback.Callback;
import org.flywaydb.core.api.callback.Context;
import org.flywaydb.core.api.callback.Event;

public class BeforeMigrateCallback implements Callback {

    @Override
    public boolean supports(Event event, Context context) {
        return event == Event.BEFORE_MIGRATE;
    }

    @Override
    public boolean canHandleInTransaction(Event event, Context context) {
        return event == Event.BEFORE_MIGRATE;
    }

    @Override
    public void handle(Event event, Context context) {
        // The null check keeps getSql from being called when no statement is attached to the
        // context.
        if (event == Event.BEFORE_MIGRATE && context.getStatement() != null) {
            String scriptContent = context.getStatement().getSql();
            System.out.println("Executed script: " + scriptContent);
            scriptContent = scriptContent.replace("public.", "");
            scriptContent = scriptContent.replace(" geometry(", " public.geometry(");
            System.out.println("Executed replace script: " + scriptContent);
        }
    }

    @Override
    public String getCallbackName() {
        return null;
    }
}
