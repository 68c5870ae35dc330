package com.ralsadex.mie.smartvoiceassistant.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static com.ralsadex.mie.smartvoiceassistant.MainScreen.sessions;
import static com.ralsadex.mie.smartvoiceassistant.MainScreen.spoken;
import static com.ralsadex.mie.smartvoiceassistant.MainScreen.texts;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.location.Address;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mapapi.search.core.PlaceLookup;
import com.ralsadex.mie.smartvoiceassistant.MainScreen;
import com.ralsadex.mie.smartvoiceassistant.R;
import com.ralsadex.mie.smartvoiceassistant.activity.MainActivity;
import com.ralsadex.mie.smartvoiceassistant.weather.util.CityDB;
import com.ralsadex.mie.smartvoiceassistant.weather.util.GetWeatherThread;
import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WeatherTest {

	private static final String BEIJING = "weather_callback({\"weatherinfo\":{\"city\":\"北京\",\"date_y\":\"2026年12月15日\","
			+ "\"temp1\":\"-5℃~3℃\",\"temp2\":\"-4℃~2℃\",\"temp3\":\"-6℃~1℃\",\"temp4\":\"-7℃~0℃\",\"temp5\":\"-3℃~4℃\",\"temp6\":\"-2℃~5℃\","
			+ "\"weather1\":\"晴\",\"weather2\":\"多云\",\"weather3\":\"小雪\",\"weather4\":\"阴天\",\"weather5\":\"晴\",\"weather6\":\"小雨到中雨转阴\"}})";

	private HttpServer server;
	private Map<String, String> files = new HashMap<String, String>();
	private MainActivity main;

	@Before
	public void setUp() throws Exception {
		// Serves <number>.html as text/html with no charset, as a plain static file server does.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			String body = files.get(exchange.getRequestURI().getPath().substring(1));
			byte[] bytes = body == null ? new byte[0] : body.getBytes("UTF-8");
			exchange.getResponseHeaders().set("Content-Type", "text/html");
			exchange.sendResponseHeaders(body == null ? 404 : 200, body == null || body.isEmpty() ? -1 : bytes.length);
			OutputStream out = exchange.getResponseBody();
			out.write(bytes);
			out.close();
		});
		server.start();
		System.setProperty(GetWeatherThread.KEY_WEATHER_BASE_URL, "http://127.0.0.1:" + server.getAddress().getPort() + "/");
		files.put("101010100.html", BEIJING);
		main = MainScreen.start();
	}

	@After
	public void tearDown() throws Exception {
		server.stop(0);
		System.clearProperty(GetWeatherThread.KEY_WEATHER_BASE_URL);
	}

	/** Says it to the main screen; an answer arriving late in say's window needs a moment more. */
	private void ask(String service, String city, String date) {
		MainScreen.say(main, "{\"service\":\"" + service + "\",\"text\":\"" + city + "的天气\","
				+ "\"semantic\":{\"intent\":{\"city\":\"" + city + "\",\"focusDate\":\"" + date + "\"}}}");
		MainScreen.idle(100);
	}

	private WeatherView card() {
		for (int i = 0; i < sessions(main).getChildCount(); i++) {
			if (sessions(main).getChildAt(i) instanceof WeatherView) return (WeatherView) sessions(main).getChildAt(i);
		}
		return null;
	}

	/** Runs the main looper until the fetch has answered, and gives the card's top line. */
	private String loaded() throws Exception {
		TextView loading = (TextView) card().findViewById(R.id.loading);
		String waiting = main.getString(R.string.weather_view_loading);
		for (int i = 0; i < 500 && waiting.equals(loading.getText().toString()); i++) {
			Thread.sleep(10);
			MainScreen.idle(10);
		}
		return loading.getText().toString();
	}

	private String text(int id) {
		return ((TextView) card().findViewById(id)).getText().toString();
	}

	@Test
	public void weatherInACityShowsTheFocusedDayAndSpeaksIt() throws Exception {
		ask("cn.gardario.weather", "北京", "2026-12-16");
		assertEquals("北京的天气", texts(sessions(main).getChildAt(0)).get(0));
		assertEquals(main.getString(R.string.weather_view_tittle, "星期三"), loaded());
		assertEquals("北京", text(R.id.city_name));
		assertEquals("2℃/-4℃", text(R.id.weather_temperature));
		ImageView icon = (ImageView) card().findViewById(R.id.weather_img);
		assertEquals(R.drawable.weahter_duoyun, shadowOf(icon.getDrawable()).getCreatedFromResId());
		ListView list = (ListView) card().findViewById(R.id.weather_list);
		assertEquals(6, list.getAdapter().getCount());
		View row = list.getAdapter().getView(5, null, list);
		assertEquals("星期日", ((TextView) row.findViewById(R.id.week)).getText().toString());
		assertEquals("小雨到中雨转阴  5℃/-2℃", ((TextView) row.findViewById(R.id.weather_detail)).getText().toString());
		MainScreen.idle(100);
		assertEquals("北京星期三天气多云2摄氏度到-4摄氏度", spoken());

		ask("cn.gardario.weather", "北京", "2026-12-21");
		assertEquals(main.getString(R.string.weather_view_select_date_large), loaded());
		ask("cn.gardario.weather", "北京", "2026-12-14");
		assertEquals(main.getString(R.string.weather_view_select_date_small), loaded());
	}

	@Test
	public void currentCityComesFromTheLocationFix() throws Exception {
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(39.9);
		fix.setLongitude(116.4);
		fix.setTime(System.currentTimeMillis());
		shadowOf((LocationManager) main.getSystemService(Context.LOCATION_SERVICE))
				.setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
		Address beijing = new Address(Locale.CHINA);
		beijing.setLocality("北京市");
		shadowOf(PlaceLookup.geocoder(main)).setFromLocation(Arrays.asList(beijing));
		ask("cn.gardario.weather", "CURRENT_CITY", "2026-12-15");
		assertEquals(main.getString(R.string.weather_view_tittle, main.getString(R.string.weather_view_item_today)),
				loaded());
		assertEquals("北京", text(R.id.city_name));
	}

	@Test
	public void unknownCityOrFailingServerShowFailureAndOtherServicesAreRefused() throws Exception {
		String fail = main.getString(R.string.weather_view_select_date_fail);
		ask("cn.gardario.weather", "火星", "2026-12-15");
		assertEquals(fail, loaded());
		ask("cn.gardario.weather", "上海", "2026-12-15");
		assertEquals(fail, loaded());
		files.put("101020100.html", "");
		ask("cn.gardario.weather", "上海", "2026-12-15");
		assertEquals(fail, loaded());

		ask("cn.gardario.music", "北京", "2026-12-15");
		assertEquals("[北京的天气, " + main.getString(R.string.weather_view_type_error) + "]", texts(sessions(main)).toString());
		assertNull(card());
	}

	@Test
	public void cityListFindsNamesWithOrWithoutSuffix() {
		CityDB db = new CityDB(main);
		assertEquals("101010100", db.getCity("北京").getNumber());
		assertEquals("101010700", db.getCity("昌平区").getNumber());
		assertEquals("101020100", db.getCity("上海市").getNumber());
		assertNull(db.getCity("火星"));
	}
}
