/*
 * Exposes the plugin data directory, from which model and embedding files are resolved.
 */
package me.dranovel.chatguardian;

import java.nio.file.Path;

public interface ChatGuardianCommon {

    Path dataDirectory();

}
