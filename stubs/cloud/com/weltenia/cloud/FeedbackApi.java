package com.weltenia.cloud;

import com.weltenia.smarthome.config.Api;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Part of the cloud stand-in: the users' feedback and the operator's answers (notes/servers.md 1.4,
 * items 9-11). The pictures sent with a feedback are served under the app's own web address.
 */
public class FeedbackApi {

	private static final String PICTURES = "/feedback/pictures/";

	/** A feedback as the cloud keeps it: content is "type#text" as the app sends it. */
	public static class Feedback {
		public String id, userid, content, customercode;
		public long createTime;
		public final List<byte[]> pictures = new ArrayList<>();
		final List<JSONObject> answers = new CopyOnWriteArrayList<>();

		String picurl() {
			StringBuilder urls = new StringBuilder();
			for (int i = 0; i < pictures.size(); i++) {
				urls.append(i == 0 ? "" : ";").append(Api.api_h5).append(PICTURES.substring(1)).append(id).append('-').append(i).append(".jpg");
			}
			return urls.toString();
		}
	}

	private final List<Feedback> mFeedbacks = new CopyOnWriteArrayList<>();
	private final Map<String, Feedback> mById = new ConcurrentHashMap<>();
	private final AtomicInteger mNextId = new AtomicInteger(500);

	FeedbackApi(CloudStandIn cloud) {
		cloud.http.on("POST", "user/feedback", req -> {
			if (cloud.accounts.userById(req.param("userid")) == null) {
				throw new HttpCloud.Fail("No such user");
			}
			Feedback feedback = new Feedback();
			feedback.id = String.valueOf(mNextId.incrementAndGet());
			feedback.userid = req.param("userid");
			feedback.content = req.param("content");
			feedback.customercode = req.param("customercode");
			feedback.createTime = System.currentTimeMillis();
			for (int i = 0; req.files.containsKey("file" + i); i++) {
				feedback.pictures.add(req.files.get("file" + i));
			}
			mById.put(feedback.id, feedback);
			mFeedbacks.add(0, feedback);
			return null;
		});
		cloud.http.on("GET", "user/{uid}/feedbacks", req -> {
			List<Feedback> mine = feedbacks(req.param("uid"));
			int count = Integer.parseInt(req.param("count"));
			int from = (Integer.parseInt(req.param("start")) - 1) * count;
			JSONArray list = new JSONArray();
			for (int i = Math.max(from, 0); i < mine.size() && i < from + count; i++) {
				Feedback feedback = mine.get(i);
				list.put(new JSONObject().put("id", feedback.id).put("content", feedback.content)
						.put("createTime", feedback.createTime));
			}
			return new JSONObject().put("total", mine.size()).put("dataList", list);
		});
		cloud.http.on("GET", "user/feedback/{id}/answers", req -> {
			Feedback feedback = mById.get(req.param("id"));
			if (feedback == null) {
				throw new HttpCloud.Fail("No such feedback");
			}
			JSONObject question = new JSONObject().put("content", feedback.content)
					.put("picurl", feedback.picurl()).put("createTime", feedback.createTime);
			return new JSONObject().put("userFeedback", question).put("answers", new JSONArray(feedback.answers));
		});
		cloud.http.pages(path -> {
			if (!path.startsWith(PICTURES) || !path.endsWith(".jpg")) {
				return null;
			}
			String[] name = path.substring(PICTURES.length(), path.length() - 4).split("-");
			Feedback feedback = name.length == 2 ? mById.get(name[0]) : null;
			int index = feedback == null ? -1 : Integer.parseInt(name[1]);
			return index >= 0 && index < feedback.pictures.size() ? feedback.pictures.get(index) : null;
		});
	}

	/** The feedback a user sent, newest first. */
	public List<Feedback> feedbacks(String userid) {
		List<Feedback> mine = new ArrayList<>();
		for (Feedback feedback : mFeedbacks) {
			if (feedback.userid.equals(userid)) {
				mine.add(feedback);
			}
		}
		return mine;
	}

	/** The operator answers a feedback; the user reads it with the feedback. */
	public void answer(String feedbackId, String text) throws JSONException {
		mById.get(feedbackId).answers.add(new JSONObject().put("content", text).put("createTime", System.currentTimeMillis()));
	}
}
