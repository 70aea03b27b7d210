/*
 * Flyway callback that reacts when a single migration fails: it rewrites schema qualifiers in the
 * failing SQL and runs the rewritten text again on the same connection. Flyway first asks supports
 * and canHandleInTransaction, then calls handle only for the per-migration error event. handle
 * uses the SQL from the context's statement when one is present. Otherwise it rebuilds the script
 * name from the migration info and reads the whole script file from its physical location. In both
 * cases the text is changed only if it mentions "public" or "geometry", and read or execution
 * failures are printed rather than thrown.
 */
package com.garralin.ns.tenant.config;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.sql.SQLException;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.StringUtils;
import org.flywaydb.core.api.MigrationInfo;
import org.flywaydb.core.api.callback.Callback;
import org.flywaydb.core.api.callback.Context;
import org.flywaydb.core.api.callback.Event;
import org.flywaydb.core.api.callback.Statement;
import org.flywaydb.core.api.resolver.ResolvedMigration;
import org.flywaydb.core.internal.info.MigrationInfoImpl;

public class AfterMigrateCallback implements Callback {

    @Override
    public boolean supports(Event event, Context context) {
        // Only the per-migration error event returns true, so Flyway skips this callback for every
        // other event.
        return event == Event.AFTER_EACH_MIGRATE_ERROR;
    }

    @Override
    public boolean canHandleInTransaction(Event event, Context context) {
        return event == Event.AFTER_EACH_MIGRATE_ERROR;
    }

    @Override
    public void handle(Event event, Context context) {
        if (event == Event.AFTER_EACH_MIGRATE_ERROR) {
            Statement stmt = context.getStatement();
            // A statement with SQL means one statement failed, so only that text is rewritten;
            // otherwise the whole script file is read instead.
            if(stmt!=null && StringUtils.isNotEmpty(stmt.getSql())){
                String scriptContent = stmt.getSql();
                System.out.println("Executed script: " + scriptContent);
                if (scriptContent.contains("public") || scriptContent.contains("geometry")) {
                    // Order matters: "public.t (g geometry(Point))" first loses its qualifier to
                    // become "t (g geometry(Point))" and then becomes "t (g
                    // public.geometry(Point))"; swapping the two steps would strip the newly added
                    // prefix again.
                    scriptContent = scriptContent.replace("public.", "");
                    scriptContent = scriptContent.replace(" geometry(", " public.geometry(");
                    System.out.println("Executed replace script: " + scriptContent);
                    executeModifiedScript(context, scriptContent);
                }
            }else{
                MigrationInfo migrationInfo = context.getMigrationInfo();
                // The physical location is reachable only through the implementation class, so
                // other MigrationInfo types fall through with no action.
                if (migrationInfo instanceof MigrationInfoImpl) {
                    MigrationInfoImpl migrationInfoImpl = (MigrationInfoImpl) migrationInfo;
                    ResolvedMigration migrationResolved = migrationInfoImpl.getResolvedMigration();
                    String version = migrationInfo.getVersion() != null ? migrationInfo.getVersion().toString() : "";
                    String description = migrationInfo.getDescription() != null ? migrationInfo.getDescription() : "";
                    // The name is only printed; version 1.2 with description "init" gives
                    // V1.2__init.sql.
                    String scriptName = "V" + version + "__" + description + ".sql";
                    String path = migrationResolved.getPhysicalLocation();
                    String scriptContent = readScriptFromPath(path);
                    // A null result means the file could not be read, and then no rewrite is
                    // attempted.
                    if (scriptContent != null && (scriptContent.contains("public") || scriptContent.contains("geometry"))) {
                        // 输出错误脚本名称和内容
                        System.out.println("Error in script: " + scriptName);
                        // 去掉 public. 前缀，并为 geometry 类型加上 public.
                        String modifiedScript = scriptContent.replace("public.", "")
                                .replace(" geometry(", " public.geometry(");
                        // 输出修改后的脚本
                        System.out.println("Modified script:\n" + modifiedScript);
                        // 执行修改后的脚本
                        executeModifiedScript(context, modifiedScript);
                    }
                }
            }
        }
    }

    private String readScriptFromPath(String path) {
        // The file is read whole as UTF-8, and try-with-resources closes the stream on both paths.
        try (InputStream inputStream = new FileInputStream(path)) {
            return IOUtils.toString(inputStream, StandardCharsets.UTF_8);
        } catch (IOException e) {
            // 记录日志
            System.err.println("Failed to read script from path: " + path);
        }
        // Reached only after a read failure; handle treats null as nothing to rewrite.
        return null;
    }

    private void executeModifiedScript(Context context, String script) {
        // The statement is created on the connection Flyway supplies, and the whole script is sent
        // in one execute call; SQL errors are printed and swallowed, so the retry never makes
        // handle throw.
        try (java.sql.Statement stmt = context.getConnection().createStatement()) {
            stmt.execute(script);
            System.out.println("Successfully executed modified script.");
        } catch (SQLException e) {
            System.err.println("Failed to execute modified script:");
            e.printStackTrace();
        }
    }

    @Override
    public String getCallbackName() {
        return null;
    }
}
