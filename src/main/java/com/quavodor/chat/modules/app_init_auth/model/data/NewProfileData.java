/*
 * Holds one user's profile as a row of a local ORMLite table keyed by user id, plus one field that
 * is not stored. AuthParser writes it. A login or sign-up response fills the basic fields from its
 * profile section, flags the row as logged in and marks its details as not fetched. A later
 * full-profile response adds the school, parent and subscription sections and marks the details as
 * fetched. Values missing from a response arrive as null for text and as 0 for numbers, so 0 can
 * mean absent as well as zero.
 */
package com.quavodor.chat.modules.app_init_auth.model.data;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * The profile of a user who logged in on this device, one row per user; the row flagged logged in
 * is the current user. Filled from the login and profile responses.
 */
@DatabaseTable
public class NewProfileData {
    /**
     * The primary key. The parser looks rows up and creates or updates them by this id, so a new
     * login as the same user updates that user's row instead of adding another.
     */
    @DatabaseField(id = true)
    private int userId;
    /**
     * Set true by the parser on each successful login or sign-up response. Because it is a column,
     * it stays set across restarts.
     */
    @DatabaseField
    private boolean isUserLoggedIn;
    /**
     * False right after a login or sign-up, and true once a full-profile response has been parsed
     * into this row. It tells whether the school, parent and subscription fields came from the
     * latest fetch.
     */
    @DatabaseField
    private boolean isProfileDetailFetched;
    @DatabaseField
    private boolean internationalUser;
    @DatabaseField
    private String password;
    @DatabaseField
    private String email;
    /**
     * The dial code and the number joined together. For example, isd "+91" and mobile "9000000000"
     * give "+919000000000". It is null when the response has no mobile. This joined form is what
     * the sign-up screen passes to the OTP listener service.
     */
    @DatabaseField
    private String mobileNumber;
    /**
     * The number alone, as the response sends it, without the dial code that isdCode holds.
     */
    @DatabaseField
    private String mobile10;
    @DatabaseField
    private String isdCode;
    @DatabaseField
    private String fullName;
    @DatabaseField
    private String firstName;
    @DatabaseField
    private String lastName;
    @DatabaseField
    private String gender;
    /**
     * The raw user_type code from the response, or 0 when it is absent.
     */
    @DatabaseField
    private int userType;
    /**
     * Board and grade come from curriculum_id and grade_id, the same keys that the sign-up form
     * sends.
     */
    @DatabaseField
    private int boardId;
    @DatabaseField
    private int gradeId;
    /**
     * Filled from city_id and country_id of the profile section. These are separate from the
     * school's city and country ids below.
     */
    @DatabaseField
    private int mnCityId;
    @DatabaseField
    private int mnCountryId;
    @DatabaseField
    private String stateName;
    @DatabaseField
    private String pinCode;
    @DatabaseField
    private String created;
    /**
     * The verification flags are kept as the ints the server sends, with 0 when absent, not as
     * booleans.
     */
    @DatabaseField
    private int isMobileVerified;
    @DatabaseField
    private int isEmailVerified;
    /**
     * Set only from the status of the full profile's subscription section. A login response leaves
     * it as it was.
     */
    @DatabaseField
    private int subscriptionStatus;
    @DatabaseField
    private String userImageUrlOriginal;
    /**
     * The school fields come from the school section of the full profile. They are stored as text,
     * except the numeric country, state and city ids. Only the full-profile parse sets them, so a
     * login keeps the earlier values.
     */
    @DatabaseField
    private String schoolId;
    @DatabaseField
    private String schoolName;
    @DatabaseField
    private String schoolAddress;
    @DatabaseField
    private int schoolCountryId;
    @DatabaseField
    private String schoolCountryName;
    @DatabaseField
    private int schoolStateId;
    @DatabaseField
    private String schoolStateName;
    @DatabaseField
    private int schoolCityId;
    @DatabaseField
    private String schoolCityName;
    /**
     * The parent and guardian contacts are set only from the parent section of the full profile. A
     * response without that section leaves all nine fields unchanged.
     */
    @DatabaseField
    private String motherName;
    @DatabaseField
    private String motherMobileNumber;
    @DatabaseField
    private String motherEmail;
    @DatabaseField
    private String fatherName;
    @DatabaseField
    private String fatherMobileNumber;
    @DatabaseField
    private String fatherEmail;
    @DatabaseField
    private String guardianName;
    @DatabaseField
    private String guardianMobileNumber;
    @DatabaseField
    private String guardianEmail;
    /**
     * True while a chat screen is open; kept in memory only.
     */
    private boolean chattingRightNow;

    /**
     * The user's id on the chat service.
     */
    public String getUniqueAppLozicId() {
        // Appends a fixed domain suffix to the numeric id. The parser builds chat contact ids the
        // same way from the id in the response, so both ids match for one user.
        return userId + "@chatapp.example";
    }

    public boolean isChattingRightNow() {
        return chattingRightNow;
    }

    public void setChattingRightNow(boolean chattingRightNow) {
        this.chattingRightNow = chattingRightNow;
    }

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public boolean isUserLoggedIn() {
        return isUserLoggedIn;
    }

    public void setUserLoggedIn(boolean isUserLoggedIn) {
        this.isUserLoggedIn = isUserLoggedIn;
    }

    public boolean isProfileDetailFetched() {
        return isProfileDetailFetched;
    }

    public void setProfileDetailFetched(boolean isProfileDetailFetched) {
        this.isProfileDetailFetched = isProfileDetailFetched;
    }

    public boolean isInternationalUser() {
        return internationalUser;
    }

    public void setInternationalUser(boolean internationalUser) {
        this.internationalUser = internationalUser;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getMobileNumber() {
        return mobileNumber;
    }

    public void setMobileNumber(String mobileNumber) {
        this.mobileNumber = mobileNumber;
    }

    public String getMobile10() {
        return mobile10;
    }

    public void setMobile10(String mobile10) {
        this.mobile10 = mobile10;
    }

    public String getIsdCode() {
        return isdCode;
    }

    public void setIsdCode(String isdCode) {
        this.isdCode = isdCode;
    }

    public String getFullName() {
        return fullName;
    }

    public void setFullName(String fullName) {
        this.fullName = fullName;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public int getUserType() {
        return userType;
    }

    public void setUserType(int userType) {
        this.userType = userType;
    }

    public int getBoardId() {
        return boardId;
    }

    public void setBoardId(int boardId) {
        this.boardId = boardId;
    }

    public int getGradeId() {
        return gradeId;
    }

    public void setGradeId(int gradeId) {
        this.gradeId = gradeId;
    }

    public int getMnCityId() {
        return mnCityId;
    }

    public void setMnCityId(int mnCityId) {
        this.mnCityId = mnCityId;
    }

    public int getMnCountryId() {
        return mnCountryId;
    }

    public void setMnCountryId(int mnCountryId) {
        this.mnCountryId = mnCountryId;
    }

    public String getStateName() {
        return stateName;
    }

    public void setStateName(String stateName) {
        this.stateName = stateName;
    }

    public String getPinCode() {
        return pinCode;
    }

    public void setPinCode(String pinCode) {
        this.pinCode = pinCode;
    }

    public String getCreated() {
        return created;
    }

    public void setCreated(String created) {
        this.created = created;
    }

    public int getIsMobileVerified() {
        return isMobileVerified;
    }

    public void setIsMobileVerified(int isMobileVerified) {
        this.isMobileVerified = isMobileVerified;
    }

    public int getIsEmailVerified() {
        return isEmailVerified;
    }

    public void setIsEmailVerified(int isEmailVerified) {
        this.isEmailVerified = isEmailVerified;
    }

    public int getSubscriptionStatus() {
        return subscriptionStatus;
    }

    public void setSubscriptionStatus(int subscriptionStatus) {
        this.subscriptionStatus = subscriptionStatus;
    }

    public String getUserImageUrlOriginal() {
        return userImageUrlOriginal;
    }

    public void setUserImageUrlOriginal(String userImageUrlOriginal) {
        this.userImageUrlOriginal = userImageUrlOriginal;
    }

    public String getSchoolId() {
        return schoolId;
    }

    public void setSchoolId(String schoolId) {
        this.schoolId = schoolId;
    }

    public String getSchoolName() {
        return schoolName;
    }

    public void setSchoolName(String schoolName) {
        this.schoolName = schoolName;
    }

    public String getSchoolAddress() {
        return schoolAddress;
    }

    public void setSchoolAddress(String schoolAddress) {
        this.schoolAddress = schoolAddress;
    }

    public int getSchoolCountryId() {
        return schoolCountryId;
    }

    public void setSchoolCountryId(int schoolCountryId) {
        this.schoolCountryId = schoolCountryId;
    }

    public String getSchoolCountryName() {
        return schoolCountryName;
    }

    public void setSchoolCountryName(String schoolCountryName) {
        this.schoolCountryName = schoolCountryName;
    }

    public int getSchoolStateId() {
        return schoolStateId;
    }

    public void setSchoolStateId(int schoolStateId) {
        this.schoolStateId = schoolStateId;
    }

    public String getSchoolStateName() {
        return schoolStateName;
    }

    public void setSchoolStateName(String schoolStateName) {
        this.schoolStateName = schoolStateName;
    }

    public int getSchoolCityId() {
        return schoolCityId;
    }

    public void setSchoolCityId(int schoolCityId) {
        this.schoolCityId = schoolCityId;
    }

    public String getSchoolCityName() {
        return schoolCityName;
    }

    public void setSchoolCityName(String schoolCityName) {
        this.schoolCityName = schoolCityName;
    }

    public String getMotherName() {
        return motherName;
    }

    public void setMotherName(String motherName) {
        this.motherName = motherName;
    }

    public String getMotherMobileNumber() {
        return motherMobileNumber;
    }

    public void setMotherMobileNumber(String motherMobileNumber) {
        this.motherMobileNumber = motherMobileNumber;
    }

    public String getMotherEmail() {
        return motherEmail;
    }

    public void setMotherEmail(String motherEmail) {
        this.motherEmail = motherEmail;
    }

    public String getFatherName() {
        return fatherName;
    }

    public void setFatherName(String fatherName) {
        this.fatherName = fatherName;
    }

    public String getFatherMobileNumber() {
        return fatherMobileNumber;
    }

    public void setFatherMobileNumber(String fatherMobileNumber) {
        this.fatherMobileNumber = fatherMobileNumber;
    }

    public String getFatherEmail() {
        return fatherEmail;
    }

    public void setFatherEmail(String fatherEmail) {
        this.fatherEmail = fatherEmail;
    }

    public String getGuardianName() {
        return guardianName;
    }

    public void setGuardianName(String guardianName) {
        this.guardianName = guardianName;
    }

    public String getGuardianMobileNumber() {
        return guardianMobileNumber;
    }

    public void setGuardianMobileNumber(String guardianMobileNumber) {
        this.guardianMobileNumber = guardianMobileNumber;
    }

    public String getGuardianEmail() {
        return guardianEmail;
    }

    public void setGuardianEmail(String guardianEmail) {
        this.guardianEmail = guardianEmail;
    }
}
