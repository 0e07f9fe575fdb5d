/*
 * Describes a cinema whose coordinates arrive as decimal-degree strings, and measures great-circle
 * distances from them. getWGS84Lat and getWGS84Lon parse those strings, falling back to 0.
 * distanceCalculator turns two points into kilometres. CinemaGPSSort and filterByGeo use that
 * distance to order cinemas nearest-first from a reference point, or to keep those within a
 * radius.
 */
package com.lorlevo.mtel.movie_express.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

public class CinemaInfo implements Serializable {
	public String id;
	public String name;
	public String nameEng;
	public String address;
	public String tel;
	public String region;
	public String remark;
	public String district;
	public String latitude;
	public String longitude;
	public String line;
	public ArrayList<String> movieList=new ArrayList<String>();
	
	/**
	 * A null or non-numeric latitude is caught and gives 0, which is the same value as a real
	 * position on the equator.
	 */
	public double getWGS84Lat() {
		double dblWGS84Lat=0;
		try {
			dblWGS84Lat=Double.parseDouble(this.latitude);;
		} catch (Exception e) { }
		return dblWGS84Lat;
	}
	
	public double getWGS84Lon() {
		double dblWGS84Lon=0;
		try {
			dblWGS84Lon=Double.parseDouble(this.longitude);;
		} catch (Exception e) { }
		return dblWGS84Lon;
	}
	
	/**
	 * Uses the spherical law of cosines with a radius of 6378.1 km; the acos argument is the dot
	 * product of the two points' unit vectors. For (0,0) and (0,1) the argument is cos 1°, so the
	 * result is 0.017453 rad times 6378.1, about 111.3 km.
	 */
	public static double distanceCalculator(double dblLat1, double dblLon1, double dblLat2, double dblLon2) { 
		final double EARTH_RADIUS_KILOMETERS = 6378.1;
		double KiloDist;
		double radDlat1,radDlon1,radDlat2,radDlon2; 
		
        radDlat1=convertDegreesToRadians(dblLat1);
        radDlon1=convertDegreesToRadians(dblLon1);
        radDlat2=convertDegreesToRadians(dblLat2);
        radDlon2=convertDegreesToRadians(dblLon2);

        KiloDist = EARTH_RADIUS_KILOMETERS * Math.acos(Math.cos(radDlat1) * Math.cos(radDlon1) * Math.cos(radDlat2) * Math.cos(radDlon2) +
                Math.cos(radDlat1) * Math.sin(radDlon1) * Math.cos(radDlat2) * Math.sin(radDlon2) +
                Math.sin(radDlat1) * Math.sin(radDlat2));
        
        return KiloDist;
	}
	
	private static double convertDegreesToRadians(double degrees)
	{
	    return (Math.PI*degrees/180);
	}
	
	private static double convertRadiansToDegrees(double radians)
	{
	    return (180*radians/Math.PI);
	}
	
	public static class CinemaGPSSort 
		implements Comparator<CinemaInfo>
	{
		double lat;
		double lon;
		
		public CinemaGPSSort(double lat, double lon) 
		{
			this.lat=lat;
			this.lon=lon;
		}
		
		@Override
		public int compare(CinemaInfo o1, CinemaInfo o2)
				throws ClassCastException {
			// Both distances are recomputed on every comparison, and a cinema with unparsable
			// coordinates is measured as if it stood at (0,0).
			double pointDist1=CinemaInfo.distanceCalculator(o1.getWGS84Lat(),o1.getWGS84Lon(),lat,lon);
			double pointDist2=CinemaInfo.distanceCalculator(o2.getWGS84Lat(),o2.getWGS84Lon(),lat,lon);
			
			double pointDist=pointDist1-pointDist2;
			
			int iRet=(pointDist<0?-1:(pointDist>0?1:0));
			
			return iRet;
		}
		
		public boolean equals(Object o) {
			if (o instanceof CinemaInfo) {
				return true;
			}
			return false;
		}
	}
	
	private List<CinemaInfo> filterByGeo(List<CinemaInfo> listARPointBean, 
			double dblCurrentLatitude,
			double dblCurrentLongitude,
			double dblKiloDistance) {
		
		List<CinemaInfo> listQueryPointBean=new ArrayList<CinemaInfo>();
		
		for (CinemaInfo geoBean:listARPointBean) {
			double ftWGS84Lat=geoBean.getWGS84Lat();
			double ftWGS84Lon=geoBean.getWGS84Lon();

			// A zero in either coordinate counts as missing, which includes strings that failed to
			// parse. Kept entries stay in input order, and the radius test is inclusive.
			if (ftWGS84Lat==0||ftWGS84Lon==0) continue;
			
			double dblTargetLatitude=ftWGS84Lat;
			double dblTargetLongitude=ftWGS84Lon;
			
			double dblNowKiloDist=distanceCalculator(dblCurrentLatitude,dblCurrentLongitude,dblTargetLatitude,dblTargetLongitude);
			
			if (dblKiloDistance>=dblNowKiloDist) {
				listQueryPointBean.add(geoBean);
			}
		}
		
		return listQueryPointBean;
	}
}
