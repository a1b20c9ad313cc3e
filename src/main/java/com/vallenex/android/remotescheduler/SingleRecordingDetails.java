/*
 * Builds the details of one network recording from a JSON response and attaches one TV program to
 * it as its schedule. The constructor reads the program list through RESP_MAPPER, picks one entry
 * and passes it to setSchedule. The description, image, start time and analytics id are then all
 * read from that schedule. setSchedule keeps the recording's own URI when the schedule changes.
 */
package com.vallenex.android.remotescheduler;

import android.os.Parcel;
import android.os.Parcelable;

import com.vallenex.android.ItvCommonObject;
import com.vallenex.android.ItvJSONParser;
import com.vallenex.android.backoffice.tv.ItvTvAssetObject;
import com.vallenex.android.constants.ExternalSourceType;
import com.vallenex.android.constants.ImageUsage;
import com.vallenex.android.constants.ItvObjectType;
import com.vallenex.android.interfaces.ResponseDataMapper;
import com.vallenex.android.interfaces.TvProgram;

import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class SingleRecordingDetails extends SingleRecording {

	private static String TV_PROGRAM = "SingleRecordingDetails.tvprogram";

	/**
	 * Shared by all instances. Its map is the superclass mapper's map plus the TV_PROGRAM entry
	 * added in SingleRecordingDetailsResponseMapper.
	 */
	private static final ResponseDataMapper RESP_MAPPER = new SingleRecordingDetailsResponseMapper();

	public static final Parcelable.Creator<SingleRecordingDetails> CREATOR = new Parcelable.Creator<SingleRecordingDetails>(){

		@Override
		public SingleRecordingDetails createFromParcel(Parcel source) {
			return new SingleRecordingDetails(source);
		}

		@Override
		public SingleRecordingDetails[] newArray(int size) {
			return new SingleRecordingDetails[size];
		}};

	/**
	 * Used by CREATOR when rebuilding from a Parcel. It adds no fields of its own and only
	 * delegates to the superclass.
	 */
	SingleRecordingDetails(Parcel p) {
		super(p);
	}

	public SingleRecordingDetails(ItvJSONParser<?> parser, JSONObject root) throws InstantiationException {
		this(parser, root, ItvObjectType.SINGLE_RECORDING, RESP_MAPPER);
	}

	public SingleRecordingDetails(ItvJSONParser<?> parser, JSONObject root, ItvObjectType type, ResponseDataMapper mapper) throws InstantiationException {
		super(parser, root, type, mapper);
		// The program lookup always goes through RESP_MAPPER, even when a caller passes a
		// different mapper to this constructor.
		if(RESP_MAPPER.has(parser, root, TV_PROGRAM)){

			JSONArray program = RESP_MAPPER.valueFor(parser, root, TV_PROGRAM, ResponseDataMapper.DEFAULT_JSON_ARRAY);
			// This is an identity check. valueFor returns the DEFAULT_JSON_ARRAY instance itself
			// when no value is found, so a missing list is told apart from a real one.
			if(program != ResponseDataMapper.DEFAULT_JSON_ARRAY){
				// Prefer the program matching the primary asset, otherwise fall back to the first one
				boolean foundMatched = false;
				for (int i = 0; i < program.length(); i++) {
					JSONObject programJson = program.optJSONObject(i);
					ItvTvAssetObject channel = new ItvTvAssetObject(parser, programJson);
					// Example: with primary asset id P2 and programs P1, P2, P3, the loop picks P2
					// and stops. If none of the ids match, the first entry, P1, is used.
					if (this.getPrimaryAssetId().equals(channel.getProgramId())) {
						setSchedule(channel);
						foundMatched = true;
						break;
					}
				}
				if (!foundMatched) {
					setSchedule(new ItvTvAssetObject(parser, program.optJSONObject(0)));
				}
			}
		}
	}

	@Override
	public void setSchedule(TvProgram schedule) {
		// The URI is read before the superclass call and written back afterwards, so the common
		// info keeps this recording's URI whatever super.setSchedule does to it.
		String uri = getUri();
		super.setSchedule(schedule);
		getCommonInfoUnit().setUri(uri);
	}

	@Override
	public String getAnalyticsObjectId() {
		return getSchedule().getChannelId();
	}

	@Override
	public ExternalSourceType getExternalSourceType() {
		return ExternalSourceType.NETWORK_RECORDING;
	}

	@Override
	public String getDescription() {
		return getSchedule().getDescription();
	}

	@Override
	public ItvCommonObject.Image getImage(ImageUsage usage) {
		// Returns the first schedule image whose usage matches, compared by identity, or null when
		// none does.
		List<ItvCommonObject.Image> images =  getSchedule().getImages();
		for(ItvCommonObject.Image image : images){
			if(image.usage == usage){
				return image;
			}
		}
		return null;
	}

	@Override
	public long getScheduleStartDateTime() {
		return getSchedule().getStartDateTime();
	}
	
	protected static class SingleRecordingDetailsResponseMapper extends SingleRecordingResponseMapper {

		@Override
		public void initResponseMap(HashMap<String, String[]> map) {
			super.initResponseMap(map);
			map.put(TV_PROGRAM, new String[]{"contents","content"});
		}
	}
}
