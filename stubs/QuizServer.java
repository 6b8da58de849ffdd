/*
 * Stand-in for the quiz server (quiz.php and downloadQuiz.php), which can't be had here: a small
 * working replacement on the JDK's HTTP server that keeps the uploaded quizzes in a folder.
 *
 *   java stubs/QuizServer.java PORT FOLDER
 *
 * POST quiz.php (multipart form): with Hash alone, answers the code of a stored quiz with that hash
 * or "ERROR: Quiz not found"; with Hash, Title, Description and the file part quiz, stores the zip
 * under a new 7-character code and answers the code.
 * GET downloadQuiz.php?quiz=CODE: the stored zip, or 404 for an unknown code.
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;

public class QuizServer {
	private static final String CODE_CHARACTERS = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789";
	private static final SecureRandom RANDOM = new SecureRandom();

	public static void main(String[] args) throws IOException {
		HttpServer server = start(Integer.parseInt(args[0]), new File(args[1]));
		System.out.println("Quiz server on http://localhost:" + server.getAddress().getPort() + "/");
	}

	/**
	 * Serves on the loopback address; port 0 takes a free one. Each stored quiz is CODE.zip with
	 * its hash in CODE.hash.
	 */
	public static HttpServer start(int port, File folder) throws IOException {
		folder.mkdirs();
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/quiz.php", exchange -> {
			Map<String, byte[]> parts = parseMultipart(exchange);
			byte[] hashPart = parts.get("Hash");
			if (hashPart == null) {
				reply(exchange, 200, "ERROR: No hash".getBytes(StandardCharsets.UTF_8));
				return;
			}
			String hash = new String(hashPart, StandardCharsets.UTF_8);
			String code;
			synchronized (QuizServer.class) {
				code = findCode(folder, hash);
				if (code == null && parts.containsKey("quiz")) {
					code = newCode(folder);
					Files.write(new File(folder, code + ".zip").toPath(), parts.get("quiz"));
					Files.write(new File(folder, code + ".hash").toPath(), hashPart);
				}
			}
			reply(exchange, 200, (code != null ? code : "ERROR: Quiz not found").getBytes(StandardCharsets.UTF_8));
		});
		server.createContext("/downloadQuiz.php", exchange -> {
			String query = exchange.getRequestURI().getQuery();
			String code = query != null && query.startsWith("quiz=") ? query.substring(5) : "";
			File zip = new File(folder, code + ".zip");
			if (code.matches("[A-Z0-9]{7}") && zip.isFile()) {
				reply(exchange, 200, Files.readAllBytes(zip.toPath()));
			} else {
				reply(exchange, 404, "Not found".getBytes(StandardCharsets.UTF_8));
			}
		});
		server.start();
		return server;
	}

	private static String findCode(File folder, String hash) throws IOException {
		for (File file : folder.listFiles()) {
			if (file.getName().endsWith(".hash")
					&& new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8).equals(hash)) {
				return file.getName().substring(0, 7);
			}
		}
		return null;
	}

	private static String newCode(File folder) {
		String code;
		do {
			StringBuilder builder = new StringBuilder();
			for (int i = 0; i < 7; i++) {
				builder.append(CODE_CHARACTERS.charAt(RANDOM.nextInt(CODE_CHARACTERS.length())));
			}
			code = builder.toString();
		} while (new File(folder, code + ".zip").exists());
		return code;
	}

	/**
	 * Reads a multipart/form-data body into its parts' contents by part name.
	 */
	private static Map<String, byte[]> parseMultipart(HttpExchange exchange) throws IOException {
		Map<String, byte[]> parts = new HashMap<>();
		String contentType = String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type"));
		int boundaryAt = contentType.indexOf("boundary=");
		byte[] body = exchange.getRequestBody().readAllBytes();
		if (boundaryAt < 0) {
			return parts;
		}
		byte[] delimiter = ("--" + contentType.substring(boundaryAt + 9).replace("\"", "").split(";")[0].trim())
				.getBytes(StandardCharsets.ISO_8859_1);
		int start = indexOf(body, delimiter, 0);
		while (start >= 0) {
			int headersStart = start + delimiter.length + 2; // after the delimiter's CRLF
			int next = indexOf(body, delimiter, headersStart);
			int headersEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), headersStart);
			if (next < 0 || headersEnd < 0 || headersEnd > next) {
				break;
			}
			String headers = new String(body, headersStart, headersEnd - headersStart, StandardCharsets.ISO_8859_1);
			int nameAt = headers.indexOf("name=\"");
			if (nameAt >= 0) {
				String name = headers.substring(nameAt + 6, headers.indexOf('"', nameAt + 6));
				byte[] content = new byte[next - 2 - (headersEnd + 4)]; // the CRLF before the delimiter
				System.arraycopy(body, headersEnd + 4, content, 0, content.length);
				parts.put(name, content);
			}
			start = next;
		}
		return parts;
	}

	private static int indexOf(byte[] data, byte[] pattern, int from) {
		outer:
		for (int i = from; i <= data.length - pattern.length; i++) {
			for (int j = 0; j < pattern.length; j++) {
				if (data[i + j] != pattern[j]) {
					continue outer;
				}
			}
			return i;
		}
		return -1;
	}

	private static void reply(HttpExchange exchange, int status, byte[] body) throws IOException {
		exchange.sendResponseHeaders(status, body.length);
		try (OutputStream output = exchange.getResponseBody()) {
			output.write(body);
		}
	}
}
