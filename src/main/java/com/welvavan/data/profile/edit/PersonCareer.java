/*
 * Career record of a user, passed between screens as a Parcelable and edited field by field
 * through its setters. The four strings go into the Parcel as aspect, detail, company, position.
 * They come back in the same order through CREATOR and the protected constructor.
 */
package com.welvavan.data.profile.edit;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A user's work: industry (aspect) and its detail, company and position.
 */
public class PersonCareer implements Parcelable {
    public String professionAspect;
    public String professionDetail;
    public String company;
    public String position;

    /**
     * Every field is null until a setter or the Parcel constructor fills it; writeString and
     * readString carry null through a Parcel.
     */
    public PersonCareer() {
    }

    /**
     * All four fields are strings, so a read out of order would not fail but would put, say, the
     * company into position.
     */
    protected PersonCareer(Parcel in) {
        professionAspect = in.readString();
        professionDetail = in.readString();
        company = in.readString();
        position = in.readString();
    }

    public static final Creator<PersonCareer> CREATOR = new Creator<PersonCareer>() {
        @Override
        public PersonCareer createFromParcel(Parcel in) {
            return new PersonCareer(in);
        }

        @Override
        public PersonCareer[] newArray(int size) {
            return new PersonCareer[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(professionAspect);
        dest.writeString(professionDetail);
        dest.writeString(company);
        dest.writeString(position);
    }

    public String getProfessionAspect() {
        return professionAspect;
    }

    /**
     * Each setter keeps whatever it is given, including null.
     */
    public void setProfessionAspect(String professionAspect) {
        this.professionAspect = professionAspect;
    }

    public String getProfessionDetail() {
        return professionDetail;
    }

    public void setProfessionDetail(String professionDetail) {
        this.professionDetail = professionDetail;
    }

    public String getCompany() {
        return company;
    }

    public void setCompany(String company) {
        this.company = company;
    }

    public String getPosition() {
        return position;
    }

    public void setPosition(String position) {
        this.position = position;
    }
}
