/*
 * Shows destination points of interest as markers on a map, choosing its data from the map type
 * passed in the starting intent. For a web map, loading starts from the map-loaded callback; for a
 * native map, it runs from onResume. Each fetch goes through BradaLorClient and ends in addMarkers
 * or addMarker, which place tagged markers and then fit or centre the camera. Clicking a clickable
 * info window reads the marker's DestinationPOIItem tag and opens POIDetailActivity. The options
 * menu hands the destination's coordinates to an external map app.
 */
package com.bradalor.android.destination;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Toast;

import com.bradalor.android.BaseBackActivity;
import com.bradalor.android.R;
import com.bradalor.android.api.BradaLorClient;
import com.bradalor.android.api.callback.ResponseCallback;
import com.bradalor.android.map.MapFragment;
import com.bradalor.android.map.model.MarkerOptionsWrap;
import com.bradalor.android.map.model.MarkerWrap;
import com.bradalor.android.map.model.OnInfoWindowWrapClickListener;
import com.bradalor.android.map.model.OnMarkerWrapClickListener;
import com.bradalor.android.model.DestinationDetail;
import com.bradalor.android.model.DestinationPOIItem;
import com.bradalor.android.model.DestinationPOIItem.DestinationPOIType;
import com.bradalor.android.utils.MapUtils;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.List;

import org.json.JSONArray;

public class DestinationMapActivity extends BaseBackActivity {

    /**
     * Looked up from the layout in onCreate; every marker, listener and camera call goes through
     * its getMap().
     */
    MapFragment mMapFagment;
    /**
     * Intent key for an int extra holding one of the four MAP_TYPE values below; when it is
     * absent, MAP_TYPE_ALL_POI is used.
     */
    public static final String KEY_MAP_TYPE = "MAP_TYPE";

    public static final int MAP_TYPE_ALL_POI = 1;
    public static final int MAP_TYPE_POI_OF_ALBUM = 2;
    public static final int MAP_TYPE_NEARBY = 3;

    public static final int MAP_TYPE_DESTINATION = 4;

    /**
     * Comes from the "destination" parcelable extra and may be null; it is the single marker in
     * MAP_TYPE_DESTINATION, the highlighted POI in nearby mode, and the target of the navigate
     * menu item.
     */
    DestinationDetail dataItem;

    int mapTye;

    Handler mhandler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_destination_map_layout);
        mMapFagment = (MapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
        String name = getIntent().getStringExtra("name");
        dataItem = getIntent().getParcelableExtra("destination");
        mapTye = getIntent().getIntExtra(KEY_MAP_TYPE, MAP_TYPE_ALL_POI);
        // Only the all-POI mode puts the name into a formatted title string; the other modes show
        // the raw name.
        if (mapTye == MAP_TYPE_ALL_POI) {
            getActionBar().setTitle(String.format(getResources().getString(R.string.destination_all_poi_title), name));
        } else {
            getActionBar().setTitle(name);
        }

        mMapFagment.getMap().setUseDefaultLocationFirst(false);
        // A web map cannot take markers before it reports loaded, so loading waits for this
        // callback; a native map loads in onResume instead.
        if (!mMapFagment.getMap().isMapNative()) {
            mMapFagment.getMap().setOnMapLoadedCallback(new GoogleMap.OnMapLoadedCallback() {
                @Override
                public void onMapLoaded() {
                    loadData();
                }
            });
        }

        mMapFagment.getMap().setOnMarkerClickListener(new OnMarkerWrapClickListener() {

            @Override
            public void onMarkerWrapClick(MarkerWrap marker) {
                mMapFagment.getMap().showInfoWindow(marker);
            }

            @Override
            public boolean onMarkerClick(Marker marker) {
                return false;
            }
        });

        mMapFagment.getMap().setOnInfoWindowClickListener(new OnInfoWindowWrapClickListener() {
            @Override
            public void onInfoWindowClick(Marker marker) {
                // A native marker click is converted to its wrapper and passed to the same handler
                // the web map calls directly.
                MarkerWrap markerWrap = mMapFagment.getMap().getMarkerWrap(marker);
                onWebInfoWindowClicked(markerWrap);
            }

            @Override
            public void onWebInfoWindowClicked(MarkerWrap marker) {
                // Only markers flagged clickable with a DestinationPOIItem tag navigate; addMarker
                // marks its marker non-clickable and tags it with a DestinationDetail, so that
                // marker never opens a detail screen.
                if (marker != null && marker.isInfoWindowClickable()) {
                    if (marker.getTag() instanceof DestinationPOIItem) {
                        DestinationPOIItem item = (DestinationPOIItem) marker.getTag();
                        toPOIDetail(item.getId(), item.getName(), item.getType(), item.getAttractionType());
                    }
                }
            }
        });
    }

    private void loadData() {
        // A map type outside the four constants loads nothing.
        switch (mapTye) {
            case MAP_TYPE_ALL_POI:
                getAllPOI();
                break;
            case MAP_TYPE_NEARBY:
                getNearByPOIs();
                break;
            case MAP_TYPE_POI_OF_ALBUM:
                getPOIOfAlbum();
                break;
            case MAP_TYPE_DESTINATION:
                // Destination mode needs the parcelable; without it the map stays empty.
                if (dataItem != null) {
                    addMarker(dataItem);
                }
                break;
        }
    }

    private void getNearByPOIs() {
        Intent intent = getIntent();
        // A missing id defaults to 0 and the request is still sent.
        long itemId = intent.getLongExtra("id", 0);
        DestinationPOIType type = DestinationPOIType.getEnumFromString(intent.getStringExtra("type"));
        String urlString = DestinationPOIItem.DestinationPOIType.getUrlTypeString(type);

        // For example, id 42 gives the type's URL prefix followed by "/nearby_pois/42.json".
        String url = urlString + "/nearby_pois/" + itemId + ".json";
        BradaLorClient.getDestinationAbumPOILocation(new ResponseCallback<DestinationPOIItem>(getApplicationContext()) {
            @Override
            public void onSuccess(JSONArray response, List<DestinationPOIItem> objs) {
                super.onSuccess(response, objs);
                // A null or empty result adds no markers and leaves the camera where it is.
                if (objs != null && (objs.size() != 0)) {
                    addMarkers(objs);
                }
            }

            @Override
            public void onFailure(int errorCode, Throwable exp) {
                Toast.makeText(getApplicationContext(), errorCode + "," + exp.getMessage(),
                        Toast.LENGTH_LONG).show();
            }
        }, url);

    }

    private void getPOIOfAlbum() {
        Intent intent = getIntent();
        long itemId = intent.getLongExtra("id", 0);
        // For example, id 7 gives "guides/7.json?map=true".
        String url = "guides/" + itemId + ".json?map=true";
        BradaLorClient.getDestinationAbumPOILocation(new ResponseCallback<DestinationPOIItem>(getApplicationContext()) {
            @Override
            public void onSuccess(JSONArray response, List<DestinationPOIItem> objs) {
                super.onSuccess(response, objs);
                if (objs != null && (objs.size() != 0))
                    addMarkers(objs);
            }

            @Override
            public void onFailure(int errorCode, Throwable exp) {
                Toast.makeText(getApplicationContext(), errorCode + "," + exp.getMessage(),
                        Toast.LENGTH_LONG).show();
            }
        }, url);
    }

    private void getAllPOI() {
        Intent intent = getIntent();
        long itemId = intent.getLongExtra("id", 0);
        // Unlike the other fetches, a missing or zero id skips the request entirely.
        if (itemId != 0) {
            StringBuffer urlString = new StringBuffer("destinations/");
            // For id 42, the final path is "destinations/attractions/42.json?all=true".
            urlString.append("attractions/" + itemId + ".json");
            urlString.append("?all=true");
            BradaLorClient.getDestinationAllPOI(new ResponseCallback<DestinationPOIItem>(getApplicationContext()) {
                @Override
                public void onSuccess(JSONArray response, List<DestinationPOIItem> objs) {
                    super.onSuccess(response, objs);
                    // An empty list is still passed on, and addMarkers then returns before
                    // touching the camera because no position was added.
                    if (objs != null) {
                        addMarkers(objs);
                    }
                }

                @Override
                public void onFailure(int errorCode, Throwable exp) {
                    Toast.makeText(getApplicationContext(), errorCode + "," + exp.getMessage(),
                            Toast.LENGTH_LONG).show();
                }
            }, urlString.toString(), null);
        }
    }

    private void addMarkers(final List<DestinationPOIItem> pois) {

        // Marker and camera work needs both the map and the fragment's view, so the call does
        // nothing until both exist.
        if (mMapFagment.getMap() == null || mMapFagment.getView() == null) {
            return;
        }

        // Set only after a point is added to the builder, so it tells whether the bounds can be
        // built.
        boolean hasPosition = false;
        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        // The try sits inside the loop, so a bad coordinate string drops only that POI and the
        // rest are still placed.
        for (int i = 0; i < pois.size(); i++) {
            try {
                DestinationPOIItem item = pois.get(i);
                String lat = item.getLat();
                String lng = item.getLng();
                // POIs missing either coordinate get no marker and do not affect the bounds.
                if (lat != null && lng != null) {
                    LatLng latLng = new LatLng(Double.parseDouble(lat), Double.parseDouble(lng));
                    MarkerOptionsWrap options = new MarkerOptionsWrap();
                    MarkerOptions opts = new MarkerOptions();
                    opts.position(latLng).title(item.getName());
                    // In nearby mode, the POI whose id equals the starting destination's id gets
                    // its info window opened; a zero id is excluded so that default ids never
                    // match.
                    final boolean clickddDestination = (MAP_TYPE_NEARBY == mapTye) && (dataItem != null)
                            && dataItem.getId() != 0 && (dataItem.getId() == item.getId());
                    // A native map takes a bundled drawable resource, while a web map takes an
                    // icon path; the same item type and attraction type choose both.
                    if (mMapFagment.getMap().isMapNative()) {
                        opts.icon(BitmapDescriptorFactory.fromResource(MapUtils.getMapMarkerIconRes(item.getType()
                                .toString(), item.getAttractionType(), false)));
                    } else {
                        options.setWebIconPath(MapUtils.getMapGreenMarkerWebIconPath(item.getType()
                                .toString(), item.getAttractionType(), false));
                    }
                    options.setOptions(opts);
                    builder.include(latLng);
                    hasPosition = true;
                    final MarkerWrap markerWrap = mMapFagment.getMap().addMarker(options);
                    markerWrap.setInfoWindowClickable(true);
                    // Tagging the marker with its item lets the info window click handler read the
                    // id, name and types.
                    markerWrap.setTag(item);
                    if (clickddDestination) {
                        mMapFagment.getMap().showInfoWindow(markerWrap);
                    }
                }
            } catch (Exception exp) {

            }
        }
        // bounds cannot be built without at least one included position
        if (!hasPosition) {
            return;
        }
        final LatLngBounds bunds = builder.build();
        if (mMapFagment.getMap().isMapNative()) {
            final View mapView = mMapFagment.getView();
            // A positive width means layout has finished; fitting bounds with 100 padding needs
            // the view's size, so otherwise the move waits for the next global layout.
            if (mapView.getWidth() > 0) {
                mMapFagment.getMap().moveCameraPosition(bunds, 100);
            } else {
                if (mapView.getViewTreeObserver().isAlive()) {
                    mapView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                        @SuppressLint("NewApi")
                        @SuppressWarnings("deprecation")
                        @Override
                        public void onGlobalLayout() {
                            // Before Jelly Bean, the removal method has its older, deprecated
                            // name; removing the listener makes the camera move run only once.
                            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                                mapView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                            } else {
                                mapView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                            }
                            mMapFagment.getMap().moveCameraPosition(bunds, 100);
                        }
                    });
                }
            }
        } else {
            // The web map is centred on the bounds, and a zoom level is then derived from the
            // view's measured size.
            mMapFagment.getMap().moveCameraPosition(bunds.getCenter());
            float level = getBoundsZoomLevel(bunds);
            mMapFagment.getMap().setCameraZoomLevel(level);
        }
    }

    private float getBoundsZoomLevel(LatLngBounds bounds) {
        // Falls back to zoom 12 when the fragment or its view is missing.
        float level = 12;
        if (mMapFagment != null && mMapFagment.getView() != null) {
            int layoutHeight = mMapFagment.getView().getMeasuredHeight();
            int layoutWidth = mMapFagment.getView().getMeasuredWidth();
            level = MapUtils.getZoomLevelInSizeFromLatLngBunds(layoutWidth,
                    layoutHeight, bounds);
        }
        return level;
    }

    private void addMarker(DestinationDetail item) {
        try {
            String lat = item.getLat();
            String lng = item.getLng();
            MarkerOptionsWrap options = new MarkerOptionsWrap();
            MarkerOptions opts = new MarkerOptions();
            // A null or unparsable coordinate throws here, the exception is caught below, and no
            // marker is added and the camera does not move.
            LatLng latLng = new LatLng(Double.parseDouble(lat), Double.parseDouble(lng));
            opts.position(latLng).title(item.getCnName());
            if (mMapFagment.getMap().isMapNative()) {
                opts.icon(BitmapDescriptorFactory.fromResource(MapUtils.getMapMarkerIconRes("Attraction",
                        item.getAttractioType(), false)));
            } else {
                options.setWebIconPath(MapUtils.getMapGreenMarkerWebIconPath("Attraction",
                        item.getAttractioType(), false));
            }
            options.setOptions(opts);
            final MarkerWrap markerWrap = mMapFagment.getMap().addMarker(options);
            markerWrap.setInfoWindowClickable(false);
            markerWrap.setTag(item);
            // A single destination gets a fixed zoom of 15, centred on its position.
            mMapFagment.getMap().setCameraZoomLevel(15);
            mMapFagment.getMap().moveCameraPosition(latLng);
            // Replaces the listener set in onCreate with one that behaves the same way.
            mMapFagment.getMap().setOnMarkerClickListener(new OnMarkerWrapClickListener() {

                @Override
                public void onMarkerWrapClick(MarkerWrap marker) {
                    mMapFagment.getMap().showInfoWindow(marker);
                }

                @Override
                public boolean onMarkerClick(Marker marker) {
                    return false;
                }
            });
        } catch (Exception exp) {
        }
    }

    private void toPOIDetail(long id, String name, DestinationPOIType type, String attractionType) {
        Intent intent = new Intent(this, POIDetailActivity.class);
        intent.putExtra("id", id);
        intent.putExtra("name", name);
        // The type must be non-null, because toString is called on it.
        intent.putExtra("type", type.toString());
        intent.putExtra("attraction_type", attractionType);
        startActivity(intent);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The menu is inflated only when dataItem exists, so the navigate item, which reads
        // dataItem, can appear only then.
        if (dataItem != null) {
            MenuInflater inflater = getMenuInflater();
            inflater.inflate(R.menu.destination_detail_map, menu);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            onBackPressed();
        } else if (id == R.id.menu_destination_detail_map_nav && item != null) {
            try {
                // For example, lat 31.2, lng 121.4 and name X give "geo:0,0?q=31.2,121.4(X)"; if
                // no app handles this URI, startActivity throws, and the catch shows the
                // no-map-service toast.
                Intent intent = new Intent(android.content.Intent.ACTION_VIEW,
                        Uri.parse("geo:0,0?q=" + dataItem.getLat() + "," + dataItem.getLng() + "("
                                + dataItem.getCnName() + ")"));
                startActivity(intent);
            } catch (Exception ex) {
                Toast.makeText(getApplicationContext(), R.string.no_map_service, Toast.LENGTH_SHORT).show();
            }
        }
        // The superclass still receives every item, including home after onBackPressed.
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A native map reloads its data on every resume, because onCreate sets no load callback
        // for it.
        if (mMapFagment.getMap().isMapNative()) {
            loadData();
        }
    }
}
