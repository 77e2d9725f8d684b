/*
 * Sends the user's profile fields as body parameters to the info-update endpoint; the URL carries
 * only host and suffix. Callers fill the fields through setters, then buildParameters turns each
 * of the fifteen fields into one named parameter.
 */
package com.welvavan.http.profile;

import com.welvavan.http.base.HttpRequestConfig;
import com.welvavan.http.base.HttpResponse;
import com.welvavan.http.request.Parameter;

import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class ProfileUpdate extends HttpRequestConfig {
	
	/**
	 * Fields from nick to birthday have getters and setters; the rest are write-only and are read
	 * only by buildParameters.
	 */
	private String nick;
	private String images;
	private int gender;
	private String signature;
	private String description;
	private String emotion;
	private long birthday;
	
	private String schoolEnteryear;
	private String school_name;
	private String beenLocation;
	private String work_position;
	private String work_company;
	private String work_industry;
	private String work_industry_detail;
	
	private int hometown_city_id;

	@Override
	public String getUrl() {
		// Only %s is used, so the default locale here does not change the result.
		return String.format(Locale.getDefault(), "%s/user/info/update%s",
				HTTP_HOST, ALT_URL_SUFFIX);
	}

	@Override
	public void handleResponse(HttpResponse response, JSONObject jObj)
			throws JSONException {
		int state = jObj.optInt("status");
		if (state == 1) {
		}
	}
	

	@Override
	public void buildParameters(List<Parameter> nvps) {
		// Unset string fields reach Parameter as null, and Parameter.getValue reads them back as
		// empty strings, so every key is still added.
		nvps.add(new Parameter("nick", nick));
		nvps.add(new Parameter("images", images));
		// Numbers are sent as decimal text, so an unset gender or birthday goes out as "0".
		nvps.add(new Parameter("gender", Integer.toString(gender)));
		nvps.add(new Parameter("birthday", Long.toString(birthday)));
		nvps.add(new Parameter("emotion", emotion));
		nvps.add(new Parameter("signature", signature));
		nvps.add(new Parameter("description", description));
		
		// Wire names differ from field names from here on: hometown_city_id is sent as city_id,
		// school_name as school and work_position as profession.
		nvps.add(new Parameter("city_id", String.valueOf(hometown_city_id)));
		nvps.add(new Parameter("school", school_name));
		nvps.add(new Parameter("school_enteryear", schoolEnteryear));
		nvps.add(new Parameter("industry", work_industry));
		nvps.add(new Parameter("industry_detail", work_industry_detail));
		nvps.add(new Parameter("profession", work_position));
		nvps.add(new Parameter("company", work_company));
		nvps.add(new Parameter("been_location", beenLocation));
	}

	public String getNick() {
		return nick;
	}


	public void setNick(String nick) {
		this.nick = nick;
	}


	public String getImages() {
		return images;
	}


	public void setImages(String images) {
		this.images = images;
	}


	public int getGender() {
		return gender;
	}


	public void setGender(int gender) {
		this.gender = gender;
	}


	public long getBirthday() {
		return birthday;
	}


	public void setBirthday(long birthday) {
		this.birthday = birthday;
	}


	public String getEmotion() {
		return emotion;
	}


	public void setEmotion(String emotion) {
		this.emotion = emotion;
	}


	public String getSignature() {
		return signature;
	}


	public void setSignature(String signature) {
		this.signature = signature;
	}


	public String getDescription() {
		return description;
	}


	public void setDescription(String description) {
		this.description = description;
	}
	
	public void setHometownCityId(int cityId) {
		this.hometown_city_id = cityId;
	}
	
	public void setSchoolName(String schoolName) {
		this.school_name = schoolName;
	}
	
	public void setSchoolEnteryear(String schoolEnteryear) {
		this.schoolEnteryear = schoolEnteryear;
	}
	
	public void setWorkCompany(String workCompany) {
		this.work_company = workCompany;
	}
	
	public void setWorkPosition(String workPosition) {
		this.work_position = workPosition;
	}
	
	public void setWorkIndustry(String workIndustry) {
		this.work_industry = workIndustry;
	}
	
	public void setWorkIndustryDetail(String workIndustryDetail) {
		this.work_industry_detail = workIndustryDetail;
	}
	
	/**
	 * The argument beenPlace is stored in beenLocation and is sent as been_location.
	 */
	public void setBeenLocation(String beenPlace) {
		this.beenLocation = beenPlace;
	}
	

}
