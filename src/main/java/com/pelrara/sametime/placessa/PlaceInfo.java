package com.pelrara.sametime.placessa;

/**
 * This class stores the user-visible information of a place.
 * 
 * @see PlacesService
 */
public class PlaceInfo {
    //=========================================================================
    //                       Instance Data Members
    //=========================================================================
    private String m_placeName;
    /**
     * The name, display name, type and the persistent and published flags are fixed at
     * construction. Only the counts and the two full flags can change, through the package setters
     * below.
     */
    private String m_displayName;
    private int m_placeType;
    private boolean m_isPersistent;
    private boolean m_isPublished;
    private boolean m_isFull;
    private boolean m_isStageFull;
    private int m_userCount;
    private int m_stageUserCount;

    //=========================================================================
    //                            Constructor
    //=========================================================================
    // Package-protected methods.
    /**
     * Constructor.
     * @param placeName the place's name
     * @param displayName the place's display name as seen by the user
     * @param type the place's type
     * @param isPersistent is the place persistent?
     * @param isPublished is the place published?
     * @param isFull is the place full?
     * @param isStageFull is the place stage full?
     * @param userCount number of users in the place
     * @param stageUserCount number of users in the place stage
     */
    PlaceInfo(String placeName, String displayName, int type,
            boolean isPersistent, boolean isPublished, boolean isFull,
            boolean isStageFull, int userCount, int stageUserCount) {
        // Values are stored as given. Nothing checks that stageUserCount is at most userCount or
        // that the full flags agree with the counts.
        m_placeName = placeName;
        m_displayName = displayName;
        m_placeType = type;
        m_isPersistent = isPersistent;
        m_isPublished = isPublished;
        m_isFull = isFull;
        m_isStageFull = isStageFull;
        m_userCount = userCount;
        m_stageUserCount = stageUserCount;
    }

    /**
     * Sets the number of users.
     * @param users number of users in the place
     */
    void setUserCount(int users) {
        // No validation; zero or negative counts are kept as given.
        m_userCount = users;
    }

    /**
     * Sets the number of stage users.
     * @param users number of users in the place stage
     */
    void setStageUserCount(int users) {
        // Independent of the total count; changing one does not update the other.
        m_stageUserCount = users;
    }

    /**
     * Sets the place full.
     * @param full if the place should be set full or not
     */
    void setFull(boolean full) {
        // Independent of the stage flag; setting one does not change the other.
        m_isFull = full;
    }

    /**
     * Sets the place stage full.
     * @param full if the place stage should be set full or not
     */
    void setStageFull(boolean full) {
        m_isStageFull = full;
    }

    //=========================================================================
    //                             Access Methods
    //=========================================================================
    // Public methods.
    /**
     * Returns the place name.
     * 
     * @return the place name
     */
    public String getName() {
        return m_placeName;
    }

    /**
     * Returns the display name.
     * 
     * @return the display name
     */
    public String getDisplayName() {
        return m_displayName;
    }

    /**
     * Returns the place type.
     * 
     * @return the place type
     */
    public int getPlaceType() {
        return m_placeType;
    }

    /**
     * Returns true if the place is persistent.
     * 
     * @return true if the place is persistent
     */
    public boolean isPersistent() {
        return m_isPersistent;
    }

    /**
     * Returns true if the place is published.
     * 
     * @return true if the place is published
     */
    public boolean isPublished() {
        return m_isPublished;
    }

    /**
     * Returns true if the place is full.
     * 
     * @return true if the place is full
     */
    public boolean isFull() {
        return m_isFull;
    }

    /**
     * Returns true if the place stage is full.
     * 
     * @return true if the place stage is full
     */
    public boolean isStageFull() {
        return m_isStageFull;
    }

    /**
     * Returns the number of users in this place.
     * 
     * @return the number of users in this place
     */
    public int getUserCount() {
        return m_userCount;
    }

    /**
     * Returns the number of stage users in this place.
     * 
     * @return the number of stage users in this place
     */
    public int getStageUserCount() {
        return m_stageUserCount;
    }
}
