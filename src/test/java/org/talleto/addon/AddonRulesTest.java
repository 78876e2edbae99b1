/*
 * Unit tests of addon helpers that need no running context: gem version ordering, Hugging Face
 * path conversion, curation settings parsing, package usage counters, observability property maps
 * and cached OAuth2 token expiry. Each test builds its objects directly and checks returned
 * values. The only shared state is the artifactory.consumptionUsageMetricsEnabled system property,
 * which one test sets and clearSettings removes after every test.
 */
package org.talleto.addon;

import com.fasterxml.jackson.databind.ObjectMapper;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.talleto.addon.analytics.PackageUsageCounter;
import org.talleto.addon.ansible.CachedOAuth2Token;
import org.talleto.addon.curation.CurationStatus;
import org.talleto.addon.curation.ToggleCuration;
import org.talleto.addon.gems.util.GemVersionComparator;
import org.talleto.addon.huggingfaceml.HuggingFacePathUtil;
import org.talleto.addon.observability.AddLogRequest;
import org.talleto.addon.observability.BillingInfo;
import org.talleto.addon.observability.LogShippingInfo;
import org.talleto.addon.observability.UsageInfo;
import org.talleto.common.repo.PackageType;
import org.talleto.descriptor.repo.RepoType;
import org.talleto.security.props.auth.model.OAuth2TokenModel;

import java.util.Map;
import java.util.Set;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

class AddonRulesTest {

    @AfterEach
    void clearSettings() {
        // System properties are process-wide, so without this the disabled setting would carry
        // into tests that run later in the same JVM.
        System.clearProperty("artifactory.consumptionUsageMetricsEnabled");
    }

    @Test
    void gemVersionsCompareNumbersAboveLetters() {
        // Missing trailing segments count as zero, so 1.2.0 and 1.2 are expected to compare as the
        // same version.
        assertEquals(0, GemVersionComparator.compareVersions("1.2.0", "1.2"), "missing segments count as 0");
        // Segments compare as numbers, not text: 10 beats 9 even though the string 1.10 sorts
        // before 1.9.
        assertTrue(GemVersionComparator.compareVersions("1.10", "1.9") > 0);
        // An extra letter segment such as beta marks a prerelease, which ranks below the plain
        // release.
        assertTrue(GemVersionComparator.compareVersions("1.0.0", "1.0.0.beta") > 0);
        // At the third segment rc1 meets 1 and the letter segment ranks lower, so 1.0.rc1 comes
        // before 1.0.1.
        assertTrue(GemVersionComparator.compareVersions("1.0.rc1", "1.0.1") < 0);
        // Two letter segments compare alphabetically, so a comes before b.
        assertTrue(GemVersionComparator.compareVersions("2.0.a", "2.0.b") < 0);
        // Null sorts below any version and equals another null; the expected results here are
        // exactly -1, 0 and 1.
        assertEquals(0, GemVersionComparator.compareVersions(null, null));
        assertEquals(-1, GemVersionComparator.compareVersions(null, "1"));
        assertEquals(1, GemVersionComparator.compareVersions("1", null));
    }

    @Test
    void huggingFacePathsMoveToTheNewLayout() {
        // A fixed ISO-8601 timestamp folder; paths without one are expected to convert to null, as
        // the later asserts show.
        String ts = "2024-01-01T10:00:00.000Z";
        // Old entity/name/revision/timestamp/file becomes
        // entity/name/revision_timestamp/model/file: the timestamp joins the revision with an
        // underscore and model files move under model/.
        assertEquals("models/bert/main_" + ts + "/model/onnx/model.onnx",
                HuggingFacePathUtil.convertPathToNewLayout("models/bert/main/" + ts + "/onnx/model.onnx"));
        // Info files stay at the root of the joined folder, without the model/ prefix.
        assertEquals("models/bert/main_" + ts + "/.jfrog_huggingface_model_info.json",
                HuggingFacePathUtil.convertPathToNewLayout("models/bert/main/" + ts + "/.jfrog_huggingface_model_info.json"));
        // Datasets follow the same joining rule as models.
        assertEquals("datasets/squad/v1_" + ts + "/.jfrog_huggingface_dataset_info.json",
                HuggingFacePathUtil.convertPathToNewLayout("datasets/squad/v1/" + ts + "/.jfrog_huggingface_dataset_info.json"));
        // The latest-info file has no timestamp yet still converts, into the
        // .jfrog/ml_layout/latest_lead_files tree keeping entity, name and revision.
        assertEquals(".jfrog/ml_layout/latest_lead_files/datasets/squad/main/.latest_huggingface_dataset_info.json",
                HuggingFacePathUtil.convertPathToNewLayout("datasets/squad/main/.latest_huggingface_dataset_info.json"));
        // A path fitting neither form gives null rather than a new path.
        assertNull(HuggingFacePathUtil.convertPathToNewLayout("models/bert/main/config.json"), "no timestamp");
        // Only models and datasets count as entity types, so a spaces path gives null even with a
        // timestamp.
        assertNull(HuggingFacePathUtil.convertPathToNewLayout("spaces/x/main/" + ts + "/app.py"), "no entity type");
        // A latest-info file directly under the entity, with no name or revision, also gives null.
        assertNull(HuggingFacePathUtil.convertPathToNewLayout("models/.latest_huggingface_model_info.json"));
    }

    @Test
    void curationForceCvsPackagesAreReadCaseInsensitively() throws Exception {
        ObjectMapper mapper = new ObjectMapper();
        // The list mixes case, padding, an unknown name, a number, null and an empty string; only
        // the three recognisable names survive, trimmed and matched regardless of case.
        ToggleCuration toggle = mapper.readValue("""
                {"enabled":true,"blockDownloadEnabled":false,"indexVersionsCompliantEnabled":true,
                 "forceCVSPackages":["npm","Maven"," pypi ","unknown",5,null,""]}""", ToggleCuration.class);
        assertTrue(toggle.enabled() && toggle.indexVersionsCompliantEnabled());
        assertEquals(Set.of(PackageType.NPM, PackageType.MAVEN, PackageType.PYPI), toggle.forceCVSPackages());
        // A null, a plain string instead of an array, and a missing field each read as an empty
        // set, never null.
        assertEquals(Set.of(), mapper.readValue("{\"forceCVSPackages\":null}", ToggleCuration.class).forceCVSPackages());
        assertEquals(Set.of(), mapper.readValue("{\"forceCVSPackages\":\"npm\"}", ToggleCuration.class).forceCVSPackages());
        assertEquals(Set.of(), mapper.readValue("{}", ToggleCuration.class).forceCVSPackages());

        // A null set passed to the constructor also reads back as empty.
        assertEquals(Set.of(), new CurationStatus(true, true, false, false, null).forceCVSPackages());
        // The DISABLED constant reports status false and no forced packages.
        assertEquals(Set.of(), CurationStatus.DISABLED.forceCVSPackages());
        assertFalse(CurationStatus.DISABLED.status());
    }

    @Test
    void packageUsageIsCountedOnlyWhenEnabled() {
        // The property is unset here, so counting runs with its default, enabled.
        PackageUsageCounter counter = new PackageUsageCounter();
        counter.trackSuccessfulPackageDownload(RepoType.Npm);
        counter.trackSuccessfulPackageDownload(RepoType.Npm);
        counter.trackPackageDownloadRedirect(RepoType.Docker);
        counter.trackSuccessfulPackageUpload(RepoType.Maven);
        counter.trackSuccessfulPackageHeadRequest(RepoType.Go);
        // Two downloads of one type add up on the same counter.
        assertEquals(2, counter.getSuccessfulPackagesDownloads().get(RepoType.Npm).get());
        assertEquals(1, counter.getRedirectedPackagesDownloads().get(RepoType.Docker).get());
        assertEquals(1, counter.getSuccessfulPackagesUploads().get(RepoType.Maven).get());
        assertEquals(1, counter.getSuccessfulPackagesHeadRequests().get(RepoType.Go).get());
        // A type never downloaded still has a counter reading 0, so the map lookup does not return
        // null.
        assertEquals(0, counter.getSuccessfulPackagesDownloads().get(RepoType.Maven).get());

        // Set before the second counter is built and used; both its calls must then leave the
        // counts at 0.
        System.setProperty("artifactory.consumptionUsageMetricsEnabled", "false");
        PackageUsageCounter off = new PackageUsageCounter();
        off.trackSuccessfulPackageDownload(RepoType.Npm);
        off.trackSuccessfulPackageUpload(RepoType.Npm);
        // Summing both counters checks download and upload together: any non-zero count fails the
        // assert.
        assertEquals(0, off.getSuccessfulPackagesDownloads().get(RepoType.Npm).get()
                + off.getSuccessfulPackagesUploads().get(RepoType.Npm).get());
    }

    @Test
    void observabilityInfosKeepTheirNonBlankProperties() {
        // The single-space serviceId is blank and dropped, as are fields never set, leaving only
        // four entries.
        assertEquals(Map.of("logName", "usage.log", "productName", "jfrt", "type", "daily", "nodeId", "n1"),
                UsageInfo.builder().logName("usage.log").productName("jfrt").type("daily").nodeId("n1").serviceId(" ")
                        .build().getProperties());
        assertEquals(Map.of("logName", "ship.log", "serviceId", "jfrt@1"),
                LogShippingInfo.builder().logName("ship.log").serviceId("jfrt@1").build().getProperties());
        assertEquals(Map.of("productName", "jfrt", "feature", "curation", "type", "monthly"),
                BillingInfo.builder().productName("jfrt").feature("curation").type("monthly").build().getProperties());
        // The path joins the folder, the date and the file name with slashes; the agent and the
        // null argument do not appear in it.
        assertEquals("usage/2026-12-10/usage.log", new AddLogRequest(AddLogRequest.RepoType.USAGE, "usage",
                "2026-12-10", "usage.log", "agent", null).repoRelativePath());
    }

    @Test
    void cachedTokensExpireWithABuffer() {
        // An expires-in of 0 falls back to the default lifetime of an hour, so the token is
        // neither expiring soon nor expired.
        CachedOAuth2Token fresh = new CachedOAuth2Token(new OAuth2TokenModel("a", 0));
        assertFalse(fresh.isExpiredOrExpiringSoon() || fresh.isDefinitivelyExpired(), "0 means the default hour");
        // Thirty seconds lies inside the early-refresh buffer: the token counts as expiring soon
        // yet is not definitively expired.
        CachedOAuth2Token expiring = new CachedOAuth2Token(new OAuth2TokenModel("b", 30));
        assertTrue(expiring.isExpiredOrExpiringSoon());
        assertFalse(expiring.isDefinitivelyExpired());
        // A negative lifetime puts expiry in the past, so both checks report true.
        CachedOAuth2Token expired = new CachedOAuth2Token(new OAuth2TokenModel("c", -1));
        assertTrue(expired.isExpiredOrExpiringSoon() && expired.isDefinitivelyExpired());
        // The wrapped access token comes back unchanged.
        assertEquals("a", fresh.getAccessToken());
    }
}
