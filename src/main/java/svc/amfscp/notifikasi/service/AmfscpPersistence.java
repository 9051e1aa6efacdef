/*
 * Generic table access for the mail and notification services. Each service builds one instance
 * from its table name, a factory, its own column names, a function that gives their values and a
 * reader that fills them from a row. find builds select statements, fetch and get look rows up by
 * key, remove deletes by getPrimaryKey, and update tries an UPDATE and falls back to an INSERT.
 * Values go to DatabaseUtil as parameters, while the table, column and where texts are joined into
 * the SQL.
 */
package svc.amfscp.notifikasi.service;

import api.common.amfscp.util.DatabaseUtil;

import com.liferay.petra.function.UnsafeBiConsumer;
import com.liferay.portal.kernel.exception.NoSuchModelException;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.function.Function;
import java.util.function.Supplier;

import svc.amfscp.notifikasi.model.AmfscpBaseModel;

/**
 * Keeps one kind of model in its table: the columns that a notification and a mail share, then
 * the model's own columns, its primary key last.
 */
class AmfscpPersistence<T extends AmfscpBaseModel> {

	/**
	 * columns and values must list the same fields in the same order, with the key last. For the
	 * mail these are sender, filesIn, filesEn and mailId, which gives 16 columns in all.
	 */
	AmfscpPersistence(
		String table, Supplier<T> factory, String[] columns,
		Function<T, Object[]> values,
		UnsafeBiConsumer<ResultSet, T, SQLException> reader) {

		_table = table;
		_factory = factory;
		_columns = _concat(_COLUMNS, columns);
		_values = values;
		_reader = reader;
		// An empty columns array would throw here, so every model needs at least its key column.
		_primaryKey = columns[columns.length - 1];
	}

	T fetch(long primaryKey) {
		List<T> models = find("where " + _primaryKey + " = ?", primaryKey);

		// Returns null when no row has the key.
		return models.isEmpty() ? null : models.get(0);
	}

	/**
	 * where is placed after the table name exactly as given, so it may hold only an order by
	 * clause, as getMailboxs uses it; its ? marks take params in order.
	 */
	List<T> find(String where, Object... params) {
		return DatabaseUtil.query(
			"select * from " + _table + " " + where,
			rs -> {
				T model = _factory.get();

				model.setGroupId(rs.getLong("groupId"));
				model.setCompanyId(rs.getLong("companyId"));
				model.setUserId(rs.getLong("userId"));
				model.setTitleIn(rs.getString("titleIn"));
				model.setTitleEn(rs.getString("titleEn"));
				model.setDescriptionIn(rs.getString("descriptionIn"));
				model.setDescriptionEn(rs.getString("descriptionEn"));
				// getObject with Integer.class keeps a SQL NULL as null, where getInt would give
				// 0.
				model.setFlag(rs.getObject("flag", Integer.class));
				model.setCreatedBy(rs.getLong("createdBy"));
				model.setCreateDate(rs.getTimestamp("createDate"));
				model.setModifiedBy(rs.getLong("modifiedBy"));
				model.setModifiedDate(rs.getTimestamp("modifiedDate"));

				// The model's own columns are read from the same row after the shared ones.
				_reader.accept(rs, model);

				return model;
			},
			params);
	}

	T get(long primaryKey) throws NoSuchModelException {
		T model = fetch(primaryKey);

		if (model == null) {
			throw new NoSuchModelException(
				"No " + _table + " exists with the primary key " + primaryKey);
		}

		return model;
	}

	/**
	 * Returns the model it was given whether or not a row was deleted; deleteMailbox(long) and
	 * deleteNotifikasi(long) call get first, so a missing key throws there instead.
	 */
	T remove(T model) {
		DatabaseUtil.update(
			"delete from " + _table + " where " + _primaryKey + " = ?",
			model.getPrimaryKey());

		return model;
	}

	/**
	 * Updates the row of the model, or inserts it when there is none yet.
	 */
	T update(T model) {
		Object[] values = _concat(
			new Object[] {
				model.getGroupId(), model.getCompanyId(), model.getUserId(),
				model.getTitleIn(), model.getTitleEn(),
				model.getDescriptionIn(), model.getDescriptionEn(),
				model.getFlag(), model.getCreatedBy(), model.getCreateDate(),
				model.getModifiedBy(), model.getModifiedDate()
			},
			_values.apply(model));

		// The key column is left out of the joined list. For the notification's 13 columns this
		// gives "groupId = ?, ..., modifiedDate", and the statement then adds the last " = ?" and
		// "where notifId = ?". The 12 shared values therefore fill the set list and the key value,
		// last in values, fills the where clause.
		String sets = String.join(
			" = ?, ", Arrays.copyOf(_columns, _columns.length - 1));

		// 0 rows updated means that no row has the key yet, so the same values are inserted.
		if (DatabaseUtil.update(
				"update " + _table + " set " + sets + " = ? where " +
					_primaryKey + " = ?",
				values) == 0) {

			// The insert lists all columns in the same order as values, one ? each.
			DatabaseUtil.update(
				"insert into " + _table + " (" + String.join(", ", _columns) +
					") values (" +
						String.join(", ", Collections.nCopies(_columns.length, "?")) +
							")",
				values);
		}

		return model;
	}

	/**
	 * The result keeps the element type of first; for example, 12 shared and 4 mail columns give a
	 * 16-element String[].
	 */
	private static <E> E[] _concat(E[] first, E[] second) {
		E[] all = Arrays.copyOf(first, first.length + second.length);

		System.arraycopy(second, 0, all, first.length, second.length);

		return all;
	}

	private static final String[] _COLUMNS = {
		"groupId", "companyId", "userId", "titleIn", "titleEn", "descriptionIn",
		"descriptionEn", "flag", "createdBy", "createDate", "modifiedBy",
		"modifiedDate"
	};

	private final String[] _columns;
	private final Supplier<T> _factory;
	private final String _primaryKey;
	private final UnsafeBiConsumer<ResultSet, T, SQLException> _reader;
	private final String _table;
	private final Function<T, Object[]> _values;

}
