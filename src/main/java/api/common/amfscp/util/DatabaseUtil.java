/*
 * Runs the module's SQL on the portal's data source. query passes each row of the result through a
 * caller's function and collects the results, and update returns the number of rows changed. Both
 * take a fresh connection from _getConnection, which runs the table script once per class load
 * before handing the first one out, and both close it again through try-with-resources. Any
 * SQLException reaches the caller as the unchecked SystemException.
 */
package api.common.amfscp.util;

import com.liferay.petra.function.UnsafeFunction;
import com.liferay.portal.kernel.dao.jdbc.DataAccess;
import com.liferay.portal.kernel.exception.SystemException;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Runs the module's SQL on the portal's data source, values passed as parameters. The module's
 * tables (META-INF/sql/tables.sql) are created, when missing, before the first statement.
 */
public class DatabaseUtil {

	public static <T> List<T> query(
		String sql, UnsafeFunction<ResultSet, T, SQLException> rowMapper,
		Object... params) {

		// The three resources close in reverse order, the result set first, so rows must be copied
		// into the list before the method returns.
		try (Connection con = _getConnection();
			PreparedStatement ps = _prepare(con, sql, params);
			ResultSet rs = ps.executeQuery()) {

			List<T> list = new ArrayList<>();

			while (rs.next()) {
				// rowMapper should read only the current row; a call to rs.next inside it would
				// skip the following row.
				list.add(rowMapper.apply(rs));
			}

			return list;
		}
		catch (SQLException sqlException) {
			// Wrapping in SystemException spares callers a throws clause; an exception thrown
			// inside rowMapper ends the whole query the same way.
			throw new SystemException(sqlException);
		}
	}

	public static int update(String sql, Object... params) {
		try (Connection con = _getConnection();
			PreparedStatement ps = _prepare(con, sql, params)) {

			// AmfscpPersistence.update treats a result of 0 as "no row has this key" and then
			// inserts.
			return ps.executeUpdate();
		}
		catch (SQLException sqlException) {
			throw new SystemException(sqlException);
		}
	}

	/**
	 * synchronized makes the check and the setting of _tablesCreated one step, so two first calls
	 * cannot both run the script.
	 */
	private static synchronized Connection _getConnection()
		throws SQLException {

		Connection con = DataAccess.getConnection();

		if (!_tablesCreated) {
			try (InputStream inputStream = DatabaseUtil.class.getResourceAsStream(
					"/META-INF/sql/tables.sql");
				Statement statement = con.createStatement()) {

				String sql = new String(
					inputStream.readAllBytes(), StandardCharsets.UTF_8);

				// Splitting on every ';' requires that no statement holds a semicolon in its text;
				// blank pieces, such as the one after the last ';', are skipped.
				for (String createTable : sql.split(";")) {
					if (!createTable.isBlank()) {
						statement.executeUpdate(createTable);
					}
				}
			}
			catch (Exception exception) {
				// The caller never receives this connection, so it is closed here; _tablesCreated
				// stays false and the next call runs the script again.
				con.close();

				throw new SQLException("Unable to create the tables", exception);
			}

			// Set only after every statement of the script has run without error.
			_tablesCreated = true;
		}

		return con;
	}

	private static PreparedStatement _prepare(
			Connection con, String sql, Object[] params)
		throws SQLException {

		PreparedStatement ps = con.prepareStatement(sql);

		for (int i = 0; i < params.length; i++) {
			Object value = params[i];

			// A java.util.Date, such as createDate, is bound as a Timestamp so that the time of
			// day is kept.
			if (value instanceof Date) {
				value = new Timestamp(((Date)value).getTime());
			}

			// JDBC parameter indexes start at 1, hence i + 1.
			ps.setObject(i + 1, value);
		}

		return ps;
	}

	private static boolean _tablesCreated;

}
