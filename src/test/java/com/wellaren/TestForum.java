/*
 * A JUnit rule around ForumServer. start builds a data file from the forum data text with pairwise
 * replacements, starts the server on a port of its choosing, and points module 1 at it. after
 * stops the server.
 */
package com.wellaren;

import com.wellaren.context.ApplicationContext;

import org.junit.rules.ExternalResource;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import forumserver.ForumServer;

/**
 * Starts the forum server stand-in on a free port, on its data with the given text replacements,
 * points the forum module at it, and stops it after the test.
 */
public final class TestForum extends ExternalResource {
	public ForumServer server;

	@Override
	protected void after() {
		// after also runs when the test failed. start must have run first, or server is still
		// null.
		server.stop();
	}

	public ForumServer start(ApplicationContext app, String... replacements) throws IOException {
		String data = new String(Files.readAllBytes(Paths.get("stubs/forum-server/forum-data.txt")), StandardCharsets.UTF_8);
		// Replacements come in pairs, target then new text, applied in order to every occurrence,
		// so later pairs see earlier results. An odd count fails on the last element.
		for (int i = 0; i < replacements.length; i += 2) {
			data = data.replace(replacements[i], replacements[i + 1]);
		}
		Path file = Files.createTempFile("forum", ".txt");
		Files.write(file, data.getBytes(StandardCharsets.UTF_8));
		server = new ForumServer(0, file);
		// Only module 1 is repointed, so the tests' forum is the one with module id 1.
		app.dataManager.getModule(1).Url = "http://localhost:" + server.port() + "/";
		return server;
	}

	/** The server's count of open sessions. */
	public long online() throws IOException {
		String statistics = new String(new java.net.URL("http://localhost:" + server.port() + "/statistics").openStream().readAllBytes(),
				StandardCharsets.UTF_8);
		// The regex keeps only the digits after "totalOnline":. If the key is absent, the whole
		// text is left in place and parseLong throws.
		return Long.parseLong(statistics.replaceAll(".*\"totalOnline\":(\\d+).*", "$1"));
	}
}
