package me.elrania.baseadlibrary.config.data;

/** Identifies an ad instance within a manager. */
public class AdInstanceConfigKeyData {
    /**
     * Equality and hashing compare both parts.
     */
    public final String adInstanceName;
    public final String adConfigKey;

    public AdInstanceConfigKeyData(String adInstanceName, String adConfigKey) {
        this.adInstanceName = adInstanceName;
        this.adConfigKey = adConfigKey;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof AdInstanceConfigKeyData)) return false;
        AdInstanceConfigKeyData other = (AdInstanceConfigKeyData) o;
        // Null parts go through String.valueOf, so a null part equals another null part. hashCode
        // uses the same conversion, which keeps it in line with equals for use as a HashMap key.
        return String.valueOf(adInstanceName).equals(String.valueOf(other.adInstanceName))
                && String.valueOf(adConfigKey).equals(String.valueOf(other.adConfigKey));
    }

    @Override
    public int hashCode() {
        return String.valueOf(adInstanceName).hashCode() * 31 + String.valueOf(adConfigKey).hashCode();
    }

    @Override
    public String toString() {
        return adInstanceName + "/" + adConfigKey;
    }
}
