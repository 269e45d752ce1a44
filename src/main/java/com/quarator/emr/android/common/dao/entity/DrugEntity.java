/*
 * A read-only holder for one drug row: an int id plus sixteen text fields. These are the name,
 * code, manufacturer, category, and label sections such as indication, composition, pack,
 * direction_for_use, adverse_reaction, warning, contraindication, pregnant, kid, old_people and
 * drug_interaction, followed by the unit. There are getters only, so an instance cannot be changed
 * after the constructor runs.
 */
package com.quarator.emr.android.common.dao.entity;

/**
 * 常用药品（系统数据库drugs表的一行）
 */
public class DrugEntity {

	private int id;
	private String name;
	private String code;
	private String manufacturer;
	private String category;
	private String indication;
	private String composition;
	private String pack;
	/**
	 * These field names keep their underscores, and the getters follow them, as in
	 * getDirection_for_use and getOld_people.
	 */
	private String direction_for_use;
	private String adverse_reaction;
	private String warning;
	private String contraindication;
	private String pregnant;
	private String kid;
	private String old_people;
	private String drug_interaction;
	private String unit;

	/**
	 * update_time、uuid和delete_flag随表读出，界面不显示
	 */
	public DrugEntity(int _id, String name, String code, String manufacturer, String category,
			String indication, String composition, String pack, String direction_for_use,
			String adverse_reaction, String warning, String contraindication, String pregnant, String kid,
			String old_people, String drug_interaction, long update_time, String uuid, int delete_flag,
			String unit) {
		// The _id argument becomes id. unit is the last parameter and comes after the three
		// columns that are not stored, so callers must pass it in that final position.
		this.id = _id;
		this.name = name;
		this.code = code;
		this.manufacturer = manufacturer;
		this.category = category;
		this.indication = indication;
		this.composition = composition;
		this.pack = pack;
		this.direction_for_use = direction_for_use;
		this.adverse_reaction = adverse_reaction;
		this.warning = warning;
		this.contraindication = contraindication;
		this.pregnant = pregnant;
		this.kid = kid;
		this.old_people = old_people;
		this.drug_interaction = drug_interaction;
		this.unit = unit;
	}

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getCode() {
		return code;
	}

	public String getManufacturer() {
		return manufacturer;
	}

	public String getCategory() {
		return category;
	}

	public String getIndication() {
		return indication;
	}

	public String getComposition() {
		return composition;
	}

	public String getPack() {
		return pack;
	}

	public String getDirection_for_use() {
		return direction_for_use;
	}

	public String getAdverse_reaction() {
		return adverse_reaction;
	}

	public String getWarning() {
		return warning;
	}

	public String getContraindication() {
		return contraindication;
	}

	public String getPregnant() {
		return pregnant;
	}

	public String getKid() {
		return kid;
	}

	public String getOld_people() {
		return old_people;
	}

	public String getDrug_interaction() {
		return drug_interaction;
	}

	public String getUnit() {
		return unit;
	}
}
