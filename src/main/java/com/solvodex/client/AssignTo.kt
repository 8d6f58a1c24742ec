package com.solvodex.client

/**
 * The team a logged problem is assigned to, sent with the log metadata under [ASSIGN_TO_KEY]:
 * DEV for app faults (the default), DET for broken content references in the synced data.
 */
enum class AssignTo(val tag: String) {
    /**
     * The tag, not the constant name, is the value sent in the metadata.
     */
    DEV("dev"),
    DET("det")
}
