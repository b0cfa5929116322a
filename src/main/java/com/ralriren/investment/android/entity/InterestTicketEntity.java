/*
 * Plain mutable holder for one interest ticket: a numeric id plus four text fields for validity
 * period, type, usage and raise-interest, read and written through getters and setters that do no
 * checking, and printed by toString.
 */
package com.ralriren.investment.android.entity;

public class InterestTicketEntity {
    /**
     * A primitive long, so an id that was never set reads as 0 rather than null.
     */
    private long interestTicketId;
    private String validityPeriod;
    private String type;
    private String usage;
    private String raiseInterest;

    public long getInterestTicketId() {
        return interestTicketId;
    }

    public void setInterestTicketId(long interestTicketId) {
        this.interestTicketId = interestTicketId;
    }

    public String getValidityPeriod() {
        return validityPeriod;
    }

    public void setValidityPeriod(String validityPeriod) {
        this.validityPeriod = validityPeriod;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getUsage() {
        return usage;
    }

    public void setUsage(String usage) {
        this.usage = usage;
    }

    public String getRaiseInterest() {
        return raiseInterest;
    }

    public void setRaiseInterest(String raiseInterest) {
        this.raiseInterest = raiseInterest;
    }

    @Override
    public String toString() {
        // Text fields are wrapped in single quotes and the id is not, so a fresh object prints as
        // InterestTicketEntity{interestTicketId=0, validityPeriod='null', type='null',
        // usage='null', raiseInterest='null'}.
        return "InterestTicketEntity{" +
                "interestTicketId=" + interestTicketId +
                ", validityPeriod='" + validityPeriod + '\'' +
                ", type='" + type + '\'' +
                ", usage='" + usage + '\'' +
                ", raiseInterest='" + raiseInterest + '\'' +
                '}';
    }
}
