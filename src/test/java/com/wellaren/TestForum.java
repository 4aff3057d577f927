package com.wellaren;

import com.wellaren.context.ApplicationContext;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import forumserver.ForumServer;

/**
 * Starts the forum server stand-in on a free port, on its data with the given text replacements,
 * and points the forum module at it.
 */
public final class TestForum {
	private TestForum() {
	}

	public static ForumServer start(ApplicationContext app, String... replacements) throws IOException {
		String data = new String(Files.readAllBytes(Paths.get("stubs/forum-server/forum-data.txt")), StandardCharsets.UTF_8);
		for (int i = 0; i < replacements.length; i += 2) {
			data = data.replace(replacements[i], replacements[i + 1]);
		}
		Path file = Files.createTempFile("forum", ".txt");
		Files.write(file, data.getBytes(StandardCharsets.UTF_8));
		ForumServer server = new ForumServer(0, file);
		app.dataManager.getModule(1).Url = "http://localhost:" + server.port() + "/";
		return server;
	}

	/** The server's count of open sessions. */
	public static long online(ForumServer server) throws IOException {
		String statistics = new String(new java.net.URL("http://localhost:" + server.port() + "/statistics").openStream().readAllBytes(),
				StandardCharsets.UTF_8);
		return Long.parseLong(statistics.replaceAll(".*\"totalOnline\":(\\d+).*", "$1"));
	}
}
