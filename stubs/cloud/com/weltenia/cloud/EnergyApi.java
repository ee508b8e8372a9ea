package com.weltenia.cloud;

import com.weltenia.api.util.HexHelper;

import org.json.JSONArray;
import org.json.JSONObject;

import java.time.Duration;
import java.time.Instant;
import java.time.YearMonth;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Part of the cloud stand-in: the energy the heaters, thermostats and plugs use, metered from
 * their sub 01 data (notes/servers.md 2.7): while byte 14 says on, the device counts hours on and
 * the energy of its power reading (bytes 9-10, in 0.1 W; FFFF: none). The meter reads a device
 * when it is written to (the state before the write) and when a total is asked for. GET
 * user/total/month {userid, start (1-based page), count} gives the user's own devices' months,
 * newest first: {month "yyyy-MM", countTime (h), countEnergy (kWh), sumCharge (kWh times the
 * user's electriccharge)}. The devices' time runs with the clock, and elapse() moves it on.
 */
public class EnergyApi {

	/** One device's meter: the time it was read last and, per month, {hours on, kWh}. */
	private static class Meter {
		long last;
		final Map<String, double[]> months = new TreeMap<>();
	}

	private final CloudStandIn mCloud;
	private final Map<String, Meter> mMeters = new ConcurrentHashMap<>();
	private volatile long mOffset;

	EnergyApi(CloudStandIn cloud) {
		mCloud = cloud;
		cloud.tcp.onWrite((device, slaveid, sub, before, after) -> {
			if (sub.equals("01") && before != null) {
				read(device, slaveid, before);
			}
		});
		cloud.http.on("GET", "user/total/month", req -> {
			AccountApi.User user = mCloud.accounts.userById(req.param("userid"));
			if (user == null) {
				throw new HttpCloud.Fail("No such user");
			}
			List<JSONObject> own = new ArrayList<>();
			for (JSONObject entity : mCloud.devices.devicesOf(user.userid)) {
				if (entity.optString("permissions").equals("1")) {
					own.add(entity);
				}
			}
			List<Map.Entry<String, double[]>> months = new ArrayList<>(months(own).entrySet());
			int count = Integer.parseInt(req.param("count"));
			int from = (Integer.parseInt(req.param("start")) - 1) * count;
			JSONArray list = new JSONArray();
			for (int i = Math.max(from, 0); i < Math.min(from + count, months.size()); i++) {
				Map.Entry<String, double[]> month = months.get(months.size() - 1 - i);
				list.put(new JSONObject().put("month", month.getKey())
						.put("countTime", format(month.getValue()[0], 1))
						.put("countEnergy", format(month.getValue()[1], 2))
						.put("sumCharge", format(month.getValue()[1] * user.electriccharge, 2)));
			}
			return new JSONObject().put("total", months.size()).put("dataList", list);
		});
	}

	/** Time passes for the simulated devices, as when they run that long in the state they are in. */
	public synchronized void elapse(Duration duration) {
		readAll();
		mOffset += duration.toMillis();
		readAll();
	}

	/** {hours on, kWh} per month ("yyyy-MM", oldest first) of these device entities together. */
	synchronized Map<String, double[]> months(List<JSONObject> entities) {
		Map<String, double[]> months = new TreeMap<>();
		for (JSONObject entity : entities) {
			SimDevice device = mCloud.tcp.device(entity.optString("mac"));
			String slaveid = entity.optString("slaveid").replace("-", "");
			if (device == null || device.payload(slaveid, "01") == null) {
				continue;
			}
			read(device, slaveid, device.payload(slaveid, "01"));
			for (Map.Entry<String, double[]> month : mMeters.get(device.mac + "/" + slaveid).months.entrySet()) {
				double[] sum = months.computeIfAbsent(month.getKey(), k -> new double[2]);
				sum[0] += month.getValue()[0];
				sum[1] += month.getValue()[1];
			}
		}
		return months;
	}

	private void readAll() {
		for (SimDevice device : mCloud.tcp.devices()) {
			read(device, "0000", device.payload("01"));
		}
	}

	/** Meters the time since the device was read last in the state of this sub 01 payload. */
	private synchronized void read(SimDevice device, String slaveid, String payload) {
		long now = System.currentTimeMillis() + mOffset;
		Meter meter = mMeters.computeIfAbsent(device.mac + "/" + slaveid, k -> new Meter());
		long from = meter.last == 0 ? now : meter.last;
		meter.last = now;
		if (!SimDevice.isHeatLike(device.type) || payload == null || payload.length() < 30
				|| HexHelper.HexConverDec(payload.substring(28, 30)) != 1) {
			return;
		}
		long power = HexHelper.HexConverDec(payload.substring(18, 22));
		double watts = power == 0xFFFF ? 0 : power / 10.0;
		ZoneId zone = ZoneId.systemDefault();
		while (from < now) {
			YearMonth month = YearMonth.from(Instant.ofEpochMilli(from).atZone(zone));
			long end = Math.min(now, month.plusMonths(1).atDay(1).atStartOfDay(zone).toInstant().toEpochMilli());
			double hours = (end - from) / 3600000.0;
			double[] sum = meter.months.computeIfAbsent(month.toString(), k -> new double[2]);
			sum[0] += hours;
			sum[1] += watts * hours / 1000;
			from = end;
		}
	}

	private static String format(double value, int decimals) {
		return String.format(Locale.ROOT, "%." + decimals + "f", value);
	}
}
