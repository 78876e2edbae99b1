package org.talleto.addon.eula;

public interface EulaService {

    /**
     * Returns the eula file bytes if eula file was found (and null otherwise)
     */
    byte[] getEulaFile();

    /**
     * Returns true if the user is required to accept eula in order to get access to the system
     */
    boolean isRequired();

    /**
     * Mark the current EULA as accepted by the user
     */
    void accept();
}
