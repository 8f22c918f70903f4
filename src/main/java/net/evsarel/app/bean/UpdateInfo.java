/*
 * Jackson model of the upgrade check answer: the inherited result, then data.upgrade saying
 * whether a newer build exists and data.apkinfo describing it with version name, change log, force
 * flag and download URL. The nested classes mirror the nesting of the JSON.
 */
package net.evsarel.app.bean;

import java.io.Serializable;

import org.codehaus.jackson.annotate.JsonProperty;

/**
 * The answer of market/checkUpgradeApp.
 */
public class UpdateInfo extends ResultDetail {

	/**
	 * Null when the answer has no data key, so check it before reading upgrade.
	 */
	@JsonProperty(value = "data")
	private Data data;

	public Data getData() {
		return data;
	}
	public void setData(Data data) {
		this.data = data;
	}

	public static class Data implements Serializable {
		/**
		 * False when the key is missing, since a boolean field defaults to false.
		 */
		@JsonProperty(value = "upgrade")
		private boolean upgrade;
		/**
		 * Bound separately from upgrade, so it can be null even when upgrade is true.
		 */
		@JsonProperty(value = "apkinfo")
		private ApkInfo apkinfo;

		public boolean isUpgrade() {
			return upgrade;
		}
		public void setUpgrade(boolean upgrade) {
			this.upgrade = upgrade;
		}
		public ApkInfo getApkinfo() {
			return apkinfo;
		}
		public void setApkinfo(ApkInfo apkinfo) {
			this.apkinfo = apkinfo;
		}
	}

	public static class ApkInfo implements Serializable {
		@JsonProperty(value = "versionname")
		private String versionname;
		@JsonProperty(value = "updatelog")
		private String updatelog;
		/**
		 * Also false when the key is missing.
		 */
		@JsonProperty(value = "forceupdate")
		private boolean forceupdate;
		@JsonProperty(value = "downloadurl")
		private String downloadurl;

		public String getVersionname() {
			return versionname;
		}
		public void setVersionname(String versionname) {
			this.versionname = versionname;
		}
		public String getUpdatelog() {
			return updatelog;
		}
		public void setUpdatelog(String updatelog) {
			this.updatelog = updatelog;
		}
		public boolean isForceupdate() {
			return forceupdate;
		}
		public void setForceupdate(boolean forceupdate) {
			this.forceupdate = forceupdate;
		}
		public String getDownloadurl() {
			return downloadurl;
		}
		public void setDownloadurl(String downloadurl) {
			this.downloadurl = downloadurl;
		}
	}
}
