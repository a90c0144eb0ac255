package com.bradalor.android.adapter;

import android.content.Context;

import com.bradalor.android.model.Hotel;

import java.util.List;

/**
 * The hotels the API finds for the place editor's search.
 */
public class PoiHotelAdapter extends PoisAdapter<Hotel> {

	public PoiHotelAdapter(Context context, List<Hotel> hotels) {
		super(context, hotels, "Hotel");
	}

	@Override
	protected String getName(Hotel hotel) {
		return hotel.getNameZhCn();
	}

	@Override
	protected String getAttractionType(Hotel hotel) {
		return null;
	}
}
