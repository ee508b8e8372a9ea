package com.weltenia.cloud;

import com.weltenia.api.util.HexHelper;
import com.weltenia.api.util.TmpUtils;

import org.json.JSONObject;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

/**
 * Part of the cloud stand-in: the web pages the app shows in its WebViews (notes/servers.md
 * 1.1). chart.jsp?id={equipmentid}&min=&max=[&language=] is the curve editor: it shows the
 * device's program (sub 03) and a form of up to six set points (hour h, temperature t) a day;
 * sending it (the same page with h and t) writes that program to the device for every day of
 * the week, in the layout the device's program has (the thermostats' "04" slots, or the panels'
 * "01" hours; ChartDateUtil reads both). powerchart.jsp?userid=&equipmentid=&tagid=&dimension=
 * is the energy report of one device (equipmentid), one group (tagid) or all the user's devices,
 * per month: hours on (switchtime), kWh (energy) or cost (fee), from EnergyApi.
 */
public class ChartPages {

	private final CloudStandIn mCloud;

	ChartPages(CloudStandIn cloud) {
		mCloud = cloud;
		cloud.http.pages(path -> {
			if (path.startsWith("/chart.jsp")) {
				return chart(query(path));
			} else if (path.startsWith("/powerchart.jsp")) {
				return powerChart(query(path));
			}
			return null;
		});
	}

	private byte[] chart(Map<String, List<String>> q) {
		String[] mac = mCloud.devices.deviceOf(first(q, "id"));
		SimDevice device = mac == null ? null : mCloud.tcp.device(mac[0]);
		if (device == null) {
			return html("Program", "<p>No such device.</p>");
		}
		String slave = mac[1].replace("-", "");
		float min = Float.parseFloat(first(q, "min"));
		float max = Float.parseFloat(first(q, "max"));
		StringBuilder body = new StringBuilder();
		if (q.containsKey("h") && q.containsKey("t")) {
			body.append("<p>").append(save(device, slave, q.get("h"), q.get("t"), min, max)).append("</p>");
		}
		Map<Integer, Float> points = points(device.payload(slave, "03"));
		body.append("<table>");
		for (Map.Entry<Integer, Float> point : points.entrySet()) {
			body.append(String.format(Locale.ROOT, "<tr><td>%02d:00</td><td>%.1f °C</td></tr>", point.getKey(), point.getValue()));
		}
		body.append("</table><form action=\"chart.jsp\" method=\"get\">");
		for (String name : new String[]{"id", "min", "max", "language"}) {
			body.append("<input type=\"hidden\" name=\"").append(name).append("\" value=\"").append(first(q, name)).append("\">");
		}
		for (int i = 0; i < 6; i++) {
			body.append("<p><input name=\"h\" type=\"number\" min=\"0\" max=\"23\"> h <input name=\"t\" type=\"number\" step=\"0.5\" min=\"")
					.append(min).append("\" max=\"").append(max).append("\"> °C</p>");
		}
		body.append("<input type=\"submit\" value=\"Save\"></form>");
		return html("Program", body.toString());
	}

	/** Writes the set points (empty fields skipped) as the device's program for every day; the page's answer. */
	private static String save(SimDevice device, String slave, List<String> hours, List<String> temps, float min, float max) {
		TreeMap<Integer, Float> points = new TreeMap<>();
		for (int i = 0; i < Math.min(hours.size(), temps.size()); i++) {
			if (hours.get(i).isEmpty() || temps.get(i).isEmpty()) {
				continue;
			}
			int hour = Integer.parseInt(hours.get(i));
			float temp = Float.parseFloat(temps.get(i));
			if (hour < 0 || hour > 23 || temp < min || temp > max) {
				return String.format(Locale.ROOT, "Hours are 0 to 23 and temperatures %.1f to %.1f °C.", min, max);
			}
			points.put(hour, temp);
		}
		if (points.isEmpty() || points.size() > 6) {
			return "Set one to six points.";
		}
		String old = device.payload(slave, "03");
		boolean hostLayout = old != null && (old.startsWith("01") || old.startsWith("08"));
		StringBuilder times = new StringBuilder();
		StringBuilder values = new StringBuilder();
		if (hostLayout) {
			float last = points.lastEntry().getValue();
			for (int h = 0; h < 24; h++) {
				last = points.containsKey(h) ? points.get(h) : last;
				times.append(points.containsKey(h) ? "00" : "FF");
				values.append(TmpUtils.tptToData(last));
			}
		} else {
			for (Map.Entry<Integer, Float> point : points.entrySet()) {
				times.append(HexHelper.DecConvertHex(point.getKey()));
				values.append(TmpUtils.tptToData(point.getValue()));
			}
			for (int i = points.size(); i < 6; i++) {
				times.append("FF");
				values.append("FF");
			}
		}
		StringBuilder program = new StringBuilder(hostLayout ? old.substring(0, 4) : "0400");
		for (int day = 0; day < 7; day++) {
			program.append(times);
		}
		for (int day = 0; day < 7; day++) {
			program.append(values);
		}
		device.write(slave, "03", program.toString());
		System.out.println("cloud: program of " + device.mac + "/" + slave + " is " + points);
		return "Saved.";
	}

	/** Monday's set points (hour -> °C) of a program, in either layout; none for no program. */
	private static Map<Integer, Float> points(String program) {
		Map<Integer, Float> points = new TreeMap<>();
		if (program != null && (program.startsWith("01") || program.startsWith("08")) && program.length() >= 388) {
			for (int h = 0; h < 24; h++) {
				if (program.substring(4 + h * 2, 6 + h * 2).equals("00")) {
					points.put(h, TmpUtils.DataToTpt(program.substring(340 + h * 2, 342 + h * 2)));
				}
			}
		} else if (program != null && program.startsWith("04") && program.length() >= 172) {
			for (int i = 0; i < 6; i++) {
				String time = program.substring(4 + i * 2, 6 + i * 2);
				if (!time.equals("FF")) {
					points.put((int) HexHelper.HexConverDec(time), TmpUtils.DataToTpt(program.substring(88 + i * 2, 90 + i * 2)));
				}
			}
		}
		return points;
	}

	private byte[] powerChart(Map<String, List<String>> q) {
		String equipmentid = first(q, "equipmentid");
		String tagid = first(q, "tagid");
		String dimension = first(q, "dimension");
		AccountApi.User user = mCloud.accounts.userById(first(q, "userid"));
		if (user == null) {
			return html("Energy", "<p>No such user.</p>");
		}
		List<JSONObject> devices = new ArrayList<>();
		for (JSONObject entity : mCloud.devices.devicesOf(user.userid)) {
			if (!equipmentid.isEmpty() ? entity.optString("equipmentid").equals(equipmentid)
					: tagid.isEmpty() || tagid.equals("0") || entity.optString("tagid").equals(tagid)) {
				devices.add(entity);
			}
		}
		String unit = dimension.equals("fee") ? "" : dimension.equals("energy") ? " kWh" : " h";
		StringBuilder body = new StringBuilder("<table>");
		for (Map.Entry<String, double[]> month : mCloud.energy.months(devices).entrySet()) {
			double value = dimension.equals("fee") ? month.getValue()[1] * user.electriccharge
					: dimension.equals("energy") ? month.getValue()[1] : month.getValue()[0];
			body.append(String.format(Locale.ROOT, "<tr><td>%s</td><td>%.2f%s</td></tr>", month.getKey(), value, unit));
		}
		body.append("</table>");
		return html(dimension.equals("fee") ? "Cost" : dimension.equals("energy") ? "Energy" : "Hours on", body.toString());
	}

	private static byte[] html(String title, String body) {
		return ("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h1>"
				+ title + "</h1>" + body + "</body></html>").getBytes(StandardCharsets.UTF_8);
	}

	/** The query of a path, each name with its values in order. */
	private static Map<String, List<String>> query(String path) {
		Map<String, List<String>> q = new LinkedHashMap<>();
		int at = path.indexOf('?');
		if (at < 0) {
			return q;
		}
		for (String pair : path.substring(at + 1).split("&")) {
			int eq = pair.indexOf('=');
			String name = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
			q.computeIfAbsent(name, k -> new ArrayList<>()).add(eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
		}
		return q;
	}

	private static String first(Map<String, List<String>> q, String name) {
		return q.containsKey(name) ? q.get(name).get(0) : "";
	}
}
