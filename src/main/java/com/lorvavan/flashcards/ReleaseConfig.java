/*
 * Fixes the build type in one constant and derives the flavor name, the flavor id and the debug
 * flag from it, each through its own switch. With the current constant the values are "default", 1
 * and false.
 */
package com.lorvavan.flashcards;

public final class ReleaseConfig {
    public enum BuildType {
        RELEASE_PRO
    }

    // Set the release configuration constants according to the chosen build type
    private static final BuildType CURRENT_BUILD_TYPE = BuildType.RELEASE_PRO;


    public static final String getFlavorName() {
        // The default branch cannot be reached while the enum has one constant. If a constant is
        // added without a case here, this method throws at the first call.
        switch(CURRENT_BUILD_TYPE) {
            case RELEASE_PRO:
                return "default";
            default:
                throw new RuntimeException("Not available build type in release configuration.");
        }
    }

    public static final int getFlavorId() {
        switch(CURRENT_BUILD_TYPE) {
            case RELEASE_PRO:
                return 1;
            default:
                throw new RuntimeException("Not available build type in release configuration.");
        }
    }

    public static final boolean isDebugBuild() {
        switch(CURRENT_BUILD_TYPE) {
            case RELEASE_PRO:
                return false;
            default:
                throw new RuntimeException("Not available build type in release configuration.");
        }
    }
}
