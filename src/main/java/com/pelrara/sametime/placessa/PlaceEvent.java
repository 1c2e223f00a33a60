package com.pelrara.sametime.placessa;

import com.pelrara.sametime.core.types.STUser;
import com.pelrara.sametime.core.util.Debug;

/**
 * This class represents a place event sent from or sent to a place.
 * 
 * @see PlacesService
 * @see PlaceListener
 * @see SectionEvent
 */
public class PlaceEvent extends PlacesServerEvent {
    //=========================================================================
    //                         Constant Members
    //=========================================================================

    // Request types
    static final int ADD_EXT_USER = 1;
    /**
     * Requests sent to the server use small positive IDs, 1 to 7. Notice IDs start at 0x80000001,
     * so they are negative as ints and never overlap the requests. Each constructor asserts which
     * IDs it accepts.
     */
    static final int REMOVE_EXT_USER = 2;
    static final int ADD_SECTIONS = 3;
    static final int ADD_ALLOWED_USERS = 4;
    static final int REMOVE_ALLOWED_USERS = 5;
    static final int SUBSCRIBE_MSG = 6;
    static final int UNSUBSCRIBE_MSG = 7;

    // Events
    /** Event ID: When a place is left */
    public static final int PLACE_LEFT = 0x80000001;
    /** Event ID: When an activity is added */
    public static final int ACTIVITY_ADDED = 0x80000002;
    /** Event ID: When an activity is removed */
    public static final int ACTIVITY_REMOVED = 0x80000003;
    /** Event ID: When a section is added */
    public static final int SECTION_ADDED = 0x80000004;
    /** Event ID: When an add allowed users request fails */
    public static final int ADD_ALLOWED_USERS_FAILED = 0x80000005;
    /** Event ID: When a remove allowed users request fails */
    public static final int REMOVE_ALLOWED_USERS_FAILED = 0x80000006;
    /** Event ID: When allowed users are added */
    public static final int ALLOWED_USERS_ADDED = 0x80000007;
    /** Event ID: When allowed users are removed */
    public static final int ALLOWED_USERS_REMOVED = 0x80000008;
    /** Event ID: When a request to add sections fails */
    public static final int ADD_SECTIONS_FAILED = 0x80000009;

    //=========================================================================
    //                        Instance Data Members
    //=========================================================================
    private Integer m_sectionId; // ID of section to which it is sent
    /**
     * Set only by the activity constructor.
     */
    private Integer m_activityId; // ID of activity to which it is sent
    /**
     * Shared field: the activity constructor stores the activity type, and the place-name
     * constructors store the place type. getType and getActivityType both return it.
     */
    private int m_type; // Activity type
    /**
     * Set only for PLACE_LEFT and the allowed-users failure notices; zero in every other event.
     */
    private int m_reason; // The (optional) reason for the event, if any
    private byte[] m_data; // The activity's creation data

    /**
     * Which of these fields is filled depends on the constructor used; the rest stay null, zero or
     * false.
     */
    private Section m_section;
    private STUser[] m_allowedUsers;
    private Activity m_activity;
    private UserInPlace m_extUser;
    private String m_placeName;
    private boolean m_isOnStage;
    private String m_extUserId;
    private String m_extUserName;
    private int m_sectionsCount;
    private int m_sectionsCapacity;
    private String m_orgName;

    //=========================================================================
    //                            Constructor
    //=========================================================================
    // Package-protected methods.
    /**
     * Reason constructor.
     * 
     * @param source
     *            the event source
     * @param id
     *            the event's ID
     * @param reason
     *            the reason
     */
    PlaceEvent(Object source, int id, int reason) {
        super(source, id);
        // Only PLACE_LEFT may use this constructor.
        Debug.stAssert(id == PLACE_LEFT);

        m_reason = reason;
    }

    /**
     * Constructor for adding external users.
     * @param source
     *            the event's source
     * @param id
     *            the event's ID
     * @param extUserId
     *            the external user's ID
     * @param name
     *            the user's login name
     * @param inStage
     *            true if in stage, otherwise false
     */
    PlaceEvent(Object source, int id, String extUserId, String name, boolean inStage) {
        super(source, id);
        // Carries only the user's details. No place name is stored, so getPlaceName returns null
        // for this request.
        Debug.stAssert(id == ADD_EXT_USER);

        m_extUserId = extUserId;
        m_extUserName = name;
        m_isOnStage = inStage;
    }

    /**
     * Constructor
     * @param source the event's source
     * @param id the event's ID
     * @param user the external user for whom the event will be sent
     */
    PlaceEvent(Object source, int id, UserInPlace user) {
        super(source, id);
        Debug.stAssert(id == REMOVE_EXT_USER);

        m_extUser = user;
    }

    /**
     * Constructor for add sections requests.
     * @param source
     *            source of the event
     * @param id
     *            event's ID
     * @param placeName
     *            name of the place
     * @param type
     *            type
     * @param org
     *            organization of the place
     * @param sectionsCount
     *            number of sections to add
     * @param sectionsCapacity
     *            capacity of section to add
     */
    PlaceEvent(Object source, int id, String placeName, int type,
            String org, int sectionsCount, int sectionsCapacity) {
        super(source, id);
        Debug.stAssert(id == ADD_SECTIONS);

        m_placeName = placeName;
        m_type = type;
        m_orgName = org;
        m_sectionsCount = sectionsCount;
        m_sectionsCapacity = sectionsCapacity;
    }

    /**
     * Constructor for section notices.
     * @param source
     *            the event's source
     * @param id
     *            the event's ID
     * @param section
     *            the section to which the event refers
     */
    PlaceEvent(Object source, int id, Section section) {
        super(source, id);
        Debug.stAssert(id == SECTION_ADDED);

        m_section = section;
        // section must be non-null; its ID is captured now.
        m_sectionId = section.getMemberId();
    }

    /**
     * Constructor for allowed users requests.
     * @param source
     *            the event's source
     * @param id
     *            the event's ID
     * @param placeName
     *            the name of the place
     * @param type
     *            the place's type
     * @param org
     *            the place's organization name
     * @param users
     *            the allowed users to add or remove
     */
    PlaceEvent(Object source, int id, String placeName, int type,
            String org, STUser[] users) {
        super(source, id);
        // One constructor serves both requests, and the ID decides whether the users are added or
        // removed. The array is kept by reference.
        Debug.stAssert(id == ADD_ALLOWED_USERS || id == REMOVE_ALLOWED_USERS);

        m_placeName = placeName;
        m_type = type;
        m_orgName = org;
        m_allowedUsers = users;
    }

    /**
     * Constructor for allowed users added or removed notices.
     * @param source
     *            the event's source
     * @param id
     *            the event's ID
     * @param placeName
     *            the name of the place
     * @param type
     *            the place's type
     * @param org
     *            the place's organization
     */
    PlaceEvent(Object source, int id, String placeName, int type,
            String org) {
        super(source, id);
        // Carries no user list, so getAllowedUsers returns null for these notices.
        Debug.stAssert(id == ALLOWED_USERS_ADDED || id == ALLOWED_USERS_REMOVED);

        m_placeName = placeName;
        m_type = type;
        m_orgName = org;
    }

    /**
     * Constructor for allowed user failure notices.
     * @param source
     *            the event's source
     * @param id
     *            the event's ID
     * @param placeName
     *            the name of the place
     * @param type
     *            the place's type
     * @param org
     *            the place's organization
     * @param reason
     *            the reason for the failure
     */
    PlaceEvent(Object source, int id, String placeName, int type,
            String org, int reason) {
        super(source, id);
        Debug.stAssert(id == ADD_ALLOWED_USERS_FAILED || id == REMOVE_ALLOWED_USERS_FAILED);

        m_placeName = placeName;
        m_reason = reason;
        m_type = type;
        m_orgName = org;
    }

    /**
     * Constructor.
     * @param source
     *            source of the event
     * @param id
     *            event's ID
     * @param activity
     *            activity
     */
    PlaceEvent(Object source, int id, Activity activity) {
        super(source, id);
        Debug.stAssert(id == ACTIVITY_ADDED || id == ACTIVITY_REMOVED);

        m_activity = activity;
        // activity must be non-null. ID, type and data are read once here, so the event reflects
        // the activity as it was when built.
        m_activityId = activity.getMemberId();
        m_type = activity.getActivityType();
        m_data = activity.getActivityData();
    }

    /**
     * Constructor for subscribe/unsubscribe message requests.
     * @param source
     *            the event's source
     * @param id
     *            the event's ID
     */
    PlaceEvent(Object source, int id) {
        super(source, id);
        // No payload; the place is identified by the event source.
        Debug.stAssert(id == SUBSCRIBE_MSG || id == UNSUBSCRIBE_MSG);
    }

    //=========================================================================
    //                           Access Methods
    //=========================================================================
    // Public methods.
    /**
     * Returns the activity.
     * 
     * @return the activity.
     */
    public Activity getActivity() {
        return m_activity;
    }

    /**
     * Returns the activity type.
     * 
     * @return the activity type.
     */
    public int getActivityType() {
        return m_type;
    }

    /**
     * Returns the place associated with this event.
     * 
     * @return the place associated with this event.
     */
    public Place getPlace() {
        // Null when the source is not a Place. Place.processPlaceEvent sets the source to the
        // place before dispatch.
        Object source = getSource();
        if (source instanceof Place)
            return (Place) source;
        return null;
    }

    /**
     * Returns the reason for this event.
     * 
     * @return the reason
     */
    public int getReason() {
        // Zero unless the event was built with a reason.
        return m_reason;
    }

    /**
     * Returns the section associated with this event.
     * 
     * @return the section
     */
    public Section getSection() {
        return m_section;
    }

    /**
     * Returns the number of sections added.
     * 
     * @return the number of sections added.
     */
    public int getSectionsCount() {
        // Set only on ADD_SECTIONS requests; zero otherwise.
        return m_sectionsCount;
    }

    /**
     * Returns the number of sections capacity.
     * 
     * @return the number of sections capacity.
     */
    public int getSectionsCapacity() {
        return m_sectionsCapacity;
    }
    
    /**
     * Returns the name of the organization in which the place is located
     * 
     * @return the organization name
     */
    public String getOrganizationName() {
        return m_orgName;
    }

    //=========================================================================
    //                           Access Methods
    //=========================================================================
    // Package-protected methods.
    STUser[] getAllowedUsers() {
        // Returns the array given to the constructor, not a copy. It is null unless the event is
        // an allowed-users request.
        return m_allowedUsers;
    }

    /**
     * Returns the place or activity type carried by the event.
     * 
     * @return the type carried by the event.
     */
    int getType() {
        return m_type;
    }

    /**
     * Returns the place's name.
     * 
     * @return the place's name.
     */
    String getPlaceName() {
        return m_placeName;
    }

    /**
     * Returns the external user.
     * 
     * @return the external user.
     */
    UserInPlace getExternalUser() {
        return m_extUser;
    }

    /**
     * Returns the external user ID.
     * 
     * @return the external user ID.
     */
    String getExternalUserId() {
        return m_extUserId;
    }

    /**
     * Returns the external user's name.
     * 
     * @return the external user's name.
     */
    String getExternalUserName() {
        return m_extUserName;
    }

    /**
     * Returns whether the user is to be added to the section's stage.
     * 
     * @return 'true' if the user is to be added to the stage.
     */
    boolean isOnStage() {
        return m_isOnStage;
    }
}
