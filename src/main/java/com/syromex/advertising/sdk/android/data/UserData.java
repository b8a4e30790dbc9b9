package com.syromex.advertising.sdk.android.data;

/**
 * Java-Bean for the data of the app's user sent with the ad requests.
 */
public class UserData {

    /**
     * gender of the user
     */
    private String gender;
    /**
     * age of the user in years
     */
    private Integer age;

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    /**
     * A null age or gender is left out of the ad request by createRequestData.
     */
    public Integer getAge() {
        return age;
    }

    public void setAge(Integer age) {
        this.age = age;
    }
}
