package eu.pellavio.sdk.core;

import eu.pellavio.sdk.utils.SBUtils;

/**
 * PellaVio Defined Beacons Region
 */
public class SBRegion {

    /**
     * Only identifier is required. proximityUuid, major and minor may each be null and decide how
     * isMatching compares.
     */
    private String identifier;
    private String proximityUuid;
    private Integer major;
    private Integer minor;

    public static SBRegion entireSBRegion() {
        // Major and minor are null, so this region matches any beacon whose UUID equals this one,
        // ignoring case.
        return SBRegion.create("eu.pellavio.region.id.entire", "85FC11DD-4CCA-4B27-AFB3-876854BB5C3B");
    }

    /**
     * Region matching Estimote beacons
     *
     * @return SBRegion objects
     */
    @Deprecated
    public static SBRegion estimoteRegion() {

        return SBRegion.create(".estimote", "B9407F30-F5F8-466E-AFF9-25556B57FE6D");
    }

    /**
     * Creates a region using the PellaVio Protocol's constant PROXIMITY_UUID, so that parameter
     * is not needed here
     *
     * @param identifier (required, cannot be null)
     * @param major      (optional, could be null)
     * @return SBRegion objects
     */
    public static SBRegion sbCreate(String identifier, Integer major) {

        return new SBRegion(identifier, "85FC11DD-4CCA-4B27-AFB3-876854BB5C3B", major);
    }

    /**
     * Creates a region using the PellaVio Protocol's constant PROXIMITY_UUID, so that parameter
     * is not needed here
     *
     * @param identifier (required, cannot be null)
     * @param major      (optional, could be null)
     * @param minor      (optional, could be null)
     * @return SBRegion objects
     */
    public static SBRegion sbCreate(String identifier, Integer major, Integer minor) {

        return new SBRegion(identifier, "85FC11DD-4CCA-4B27-AFB3-876854BB5C3B", major, minor);
    }

    /**
     * Alternative to SBRegion identifier, it is recommended you to use the previous method declaration
     *
     * @param identifier    (required, cannot be null)
     * @param proximityUuid (optional, could be null)
     * @return SBRegion objects
     */
    public static SBRegion create(String identifier, String proximityUuid) {

        return new SBRegion(identifier, proximityUuid);
    }

    /**
     * Alternative to SBRegion identifier, it is recommended you to use the previous method declaration
     *
     * @param identifier    (required, cannot be null)
     * @param proximityUuid (optional, could be null)
     * @param major         (optional, could be null)
     * @return SBRegion objects
     */
    public static SBRegion create(String identifier, String proximityUuid, Integer major) {

        return new SBRegion(identifier, proximityUuid, major);
    }

    /**
     * Creates a region with a custom proximity UUID, major and minor
     *
     * @param identifier    (required, cannot be null)
     * @param proximityUuid (optional, could be null)
     * @param major         (optional, could be null)
     * @param minor         (optional, could be null)
     * @return SBRegion objects
     */
    public static SBRegion create(String identifier, String proximityUuid, Integer major, Integer minor) {

        return new SBRegion(identifier, proximityUuid, major, minor);
    }

    private SBRegion(String identifier, String proximityUuid) {

        this.identifier = identifier;
        this.proximityUuid = proximityUuid;

        // Every factory and constructor chain goes through here, so no region exists with a null
        // identifier.
        if (this.identifier == null) {
            throw new NullPointerException("Identifier may not be null!");
        }
    }

    private SBRegion(String identifier, String proximityUuid, Integer major) {

        this(identifier, proximityUuid);
        this.major = major;
    }

    private SBRegion(String identifier, String proximityUuid, Integer major,
                     Integer minor) {

        this(identifier, proximityUuid, major);
        this.minor = minor;
    }

    /**
     * Used by clone to build a new instance with the same four fields.
     */
    private SBRegion(SBRegion aRegion) {

        this(aRegion.identifier, aRegion.proximityUuid, aRegion.major,
                aRegion.minor);
    }

    public String getIdentifier() {

        return identifier;
    }

    public String getProximityUuid() {

        return proximityUuid;
    }

    public Integer getMajor() {

        return major;
    }

    public Integer getMinor() {

        return minor;
    }

    /**
     * Region match Beacon and filter that beacon object for this specific region by checking the UUID, MAJOR
     * and MINOR parameters. One or more of these can be null.
     *
     * @param beacon object to check
     * @return true matches and false if not
     */
    public boolean isMatching(SBBeacon beacon) {

        // With UUID, major and minor set, unique IDs are compared. With minor null, UUID (ignoring
        // case) and major are compared. With major null, only the UUID is compared, even if minor
        // is set. A region with a null UUID never matches.
        boolean rMatch = (proximityUuid != null && major != null && minor != null && SBUtils.uniqueIDForRegion(this)
                .equals(SBUtils.uniqueIDForBeacon(beacon))) || (
                proximityUuid != null && major != null && minor == null && proximityUuid.equalsIgnoreCase
                        (beacon.getProximityUuid()) && major.equals
                        (beacon.getMajor())) || (
                proximityUuid != null && major == null && proximityUuid.equalsIgnoreCase
                        (beacon.getProximityUuid()));


        return rMatch;
    }

    /* HASH CODE AND EQUALS FOR USING INTO ARRAYS AND HASHMAPS */

    @Override
    public int hashCode() {

        // Hash and equality both follow uniqueIDForRegion, the same key SBLocationManager uses for
        // its region map.
        return SBUtils.uniqueIDForRegion(this).hashCode();
    }

    @Override
    public boolean equals(Object o) {

        if (o instanceof SBRegion) {
            SBRegion sbr = (SBRegion) o;

            return SBUtils.uniqueIDForRegion(this).equals(SBUtils.uniqueIDForRegion(sbr));
        }

        return false;
    }

    @Override
    public String toString() {

        // The identifier is not included in this text.
        return "proximityUUID= " + proximityUuid + " | major= " + major
                + " | minor= " + minor;
    }

    @Override
    protected Object clone() {

        return new SBRegion(this);
    }

}
