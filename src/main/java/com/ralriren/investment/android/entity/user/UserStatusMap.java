package com.ralriren.investment.android.entity.user;

import com.hack.Hack;
import com.ralriren.investment.android.patch.PatchVerifier;

/**
 * The whole user status info.
 */
public class UserStatusMap {

    private int emailStatus;

    private int id5RetryCount;

    /**
     * The only field with a non-zero default, so -1 marks a status that was never set. The other
     * ints start at 0, which cannot be told apart from a stored 0.
     */
    private int id5Status = -1;

    private boolean isMobileActive;

    private boolean isSetNickName;

    private boolean isSetPayPassword;

    private boolean isSetSecret;

    private int secretLevel;

    /**
     * Risk type.
     */
    private String riskType;

    /**
     * Risk status.
     */
    private int riskStatus;

    /**
     * Risk test date.
     */
    private String riskTime;

    public UserStatusMap() {
        // Referencing Hack keeps the class from being pre-verified, so it can be patched.
        if (PatchVerifier.PREVENT_VERIFY) {
            // Catching Throwable means a failure to load Hack never makes construction fail.
            try {
                // Only the reference to Hack.class matters here; the printed text is a side
                // effect.
                System.out.println(Hack.class);
            } catch (Throwable e) {
            }
        }
    }

    /**
     * The email status.
     *
     * @return email status
     */
    public int getEmailStatus() {
        return emailStatus;
    }

    public void setEmailStatus(final int emailStatus) {
        this.emailStatus = emailStatus;
    }

    /**
     * Get 5 id check retry count.
     *
     * @return retry count
     */
    public int getId5RetryCount() {
        return id5RetryCount;
    }

    public void setId5RetryCount(final int id5RetryCount) {
        this.id5RetryCount = id5RetryCount;
    }

    /**
     * Get 5 id status.
     *
     * @return id status, -1 if not set
     */
    public int getId5Status() {
        return id5Status;
    }

    public void setId5Status(final int id5Status) {
        this.id5Status = id5Status;
    }

    public boolean isMobileActive() {
        return isMobileActive;
    }

    /**
     * The setters keep the Is prefix that the boolean getters drop. Bean-style introspection
     * therefore reads isMobileActive() as property mobileActive but this setter as property
     * isMobileActive. Rename getter and setter together.
     */
    public void setIsMobileActive(final boolean isMobileActive) {
        this.isMobileActive = isMobileActive;
    }

    /**
     * Whether set nick name.
     *
     * @return true or false
     */
    public boolean isSetNickName() {
        return isSetNickName;
    }

    public void setIsSetNickName(final boolean isSetNickName) {
        this.isSetNickName = isSetNickName;
    }

    /**
     * Whether set payment password.
     *
     * @return true or false
     */
    public boolean isSetPayPassword() {
        return isSetPayPassword;
    }

    public void setIsSetPayPassword(final boolean isSetPayPassword) {
        this.isSetPayPassword = isSetPayPassword;
    }

    /**
     * Whether set identity.
     *
     * @return true or false
     */
    public boolean isSetSecret() {
        return isSetSecret;
    }

    public void setIsSetSecret(final boolean isSetSecret) {
        this.isSetSecret = isSetSecret;
    }

    /**
     * The secret level.
     *
     * @return secret level
     */
    public int getSecretLevel() {
        return secretLevel;
    }

    public void setSecretLevel(final int secretLevel) {
        this.secretLevel = secretLevel;
    }

    /**
     * Get risk test date.
     *
     * @return risk test date
     */
    public String getRiskTime() {
        return riskTime;
    }

    public void setRiskTime(final String riskTime) {
        this.riskTime = riskTime;
    }

    /**
     * Get risk type.
     *
     * @return risk type
     */
    public String getRiskType() {
        return riskType;
    }

    public void setRiskType(final String riskType) {
        this.riskType = riskType;
    }

    /**
     * Get risk status.
     *
     * @return risk status
     */
    public int getRiskStatus() {
        return riskStatus;
    }

    public void setRiskStatus(final int riskStatus) {
        this.riskStatus = riskStatus;
    }

    @Override
    public String toString() {
        // String fields are quoted and the others are not, so a null riskType prints as
        // riskType='null' and an unset id5Status prints as id5Status=-1.
        return "UserStatusMap{"
                + "emailStatus=" + emailStatus
                + ", id5RetryCount=" + id5RetryCount
                + ", id5Status=" + id5Status
                + ", isMobileActive=" + isMobileActive
                + ", isSetNickName=" + isSetNickName
                + ", isSetPayPassword=" + isSetPayPassword
                + ", isSetSecret=" + isSetSecret
                + ", secretLevel=" + secretLevel
                + ", riskType='" + riskType + '\''
                + ", riskStatus=" + riskStatus
                + ", riskTime='" + riskTime + '\''
                + '}';
    }
}
