package replacementserver;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

/**
 * Part of the replacement server used by tests and local runs, not the real server.
 * Builds the first-run content package: a zip whose root folder is the project id,
 * holding database.sqlite (made with sqlite-jdbc from data/content/schema.sql and data.sql) and every
 * downloaded=1 file of the table file. A file is taken from data/content/files/<path> when it is
 * there; other images are drawn as small placeholders.
 */
public class ContentPackage {

	private static final String PLACEHOLDER = "@ANDROID_PACKAGE_PATH@/www/res/";

	public static byte[] zip(File dataDir) throws IOException {
		return zip(dataDir, "");
	}

	/** baseUrl replaces {BASE} in the data (rss feed urls, share links, menu urls). */
	public static byte[] zip(File dataDir, String baseUrl) throws IOException {
		if (!baseUrl.isEmpty() && !baseUrl.endsWith("/")) {
			baseUrl += "/";
		}
		File db = File.createTempFile("content", ".sqlite");
		try {
			int projectId;
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			try (Connection conn = open(dataDir, db.getAbsolutePath());
					ZipOutputStream zos = new ZipOutputStream(bos)) {
				String[] updates = {"UPDATE rss_feeds SET url = replace(url, '{BASE}', ?)",
						"UPDATE content SET share_link = replace(share_link, '{BASE}', ?)",
						"UPDATE project_param SET value = replace(value, '{BASE}', ?)"};
				for (String sql : updates) {
					try (PreparedStatement ps = conn.prepareStatement(sql)) {
						ps.setString(1, baseUrl);
						ps.executeUpdate();
					}
				}
				try (Statement st = conn.createStatement()) {
					st.executeUpdate("PRAGMA user_version = 11");
				}
				projectId = defaultProject(conn);
				zos.putNextEntry(new ZipEntry(projectId + "/"));
				zos.closeEntry();
				try (Statement st = conn.createStatement();
						ResultSet rs = st.executeQuery("SELECT DISTINCT path FROM file WHERE downloaded = 1")) {
					while (rs.next()) {
						String path = rs.getString(1);
						int i = path.indexOf(PLACEHOLDER);
						if (i < 0) {
							continue;
						}
						String rel = path.substring(i + PLACEHOLDER.length());
						zos.putNextEntry(new ZipEntry(rel));
						zos.write(fileBytes(new File(dataDir, "content/files/" + rel), rel));
						zos.closeEntry();
					}
				}
				conn.close();
				zos.putNextEntry(new ZipEntry(projectId + "/database.sqlite"));
				zos.write(Files.readAllBytes(db.toPath()));
				zos.closeEntry();
			} catch (SQLException e) {
				throw new IOException(e);
			}
			return bos.toByteArray();
		} finally {
			db.delete();
		}
	}

	public static int projectVersion(File dataDir, int projectId) throws IOException {
		return (int) projectLong(dataDir, projectId, "version");
	}

	public static long publishDate(File dataDir, int projectId) throws IOException {
		return projectLong(dataDir, projectId, "publish_date");
	}

	static long projectLong(File dataDir, int projectId, String column) throws IOException {
		try (Connection conn = open(dataDir, ":memory:");
				PreparedStatement ps = conn.prepareStatement("SELECT " + column + " FROM project WHERE id = ?")) {
			ps.setInt(1, projectId);
			try (ResultSet rs = ps.executeQuery()) {
				return rs.next() ? rs.getLong(1) : 0;
			}
		} catch (SQLException e) {
			throw new IOException(e);
		}
	}

	/** The lowest project id: the archive's root folder. */
	private static int defaultProject(Connection conn) throws SQLException {
		try (Statement st = conn.createStatement(); ResultSet rs = st.executeQuery("SELECT min(id) FROM project")) {
			return rs.getInt(1);
		}
	}

	/** Opens a database and runs schema.sql and data.sql in it: one statement a line, "--" lines are comments. */
	private static Connection open(File dataDir, String dbPath) throws IOException, SQLException {
		Connection conn = DriverManager.getConnection("jdbc:sqlite:" + dbPath);
		conn.setAutoCommit(false);
		try (Statement st = conn.createStatement()) {
			for (String name : new String[]{"schema.sql", "data.sql"}) {
				for (String line : Files.readAllLines(new File(dataDir, "content/" + name).toPath(), StandardCharsets.UTF_8)) {
					if (!line.trim().isEmpty() && !line.startsWith("--")) {
						st.executeUpdate(line);
					}
				}
			}
		}
		conn.commit();
		conn.setAutoCommit(true);
		return conn;
	}

	private static byte[] fileBytes(File file, String rel) throws IOException {
		if (file.isFile()) {
			return Files.readAllBytes(file.toPath());
		}
		String ext = rel.substring(rel.lastIndexOf('.') + 1).toLowerCase();
		if (!ext.equals("png") && !ext.equals("jpg")) {
			return rel.getBytes(StandardCharsets.UTF_8);
		}
		// A 32x32 image of one colour taken from the path, so different files differ.
		BufferedImage img = new BufferedImage(32, 32, BufferedImage.TYPE_INT_RGB);
		java.awt.Graphics g = img.getGraphics();
		g.setColor(new Color(rel.hashCode() & 0xFFFFFF));
		g.fillRect(0, 0, 32, 32);
		g.dispose();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(img, ext.equals("jpg") ? "jpeg" : "png", out);
		return out.toByteArray();
	}
}
