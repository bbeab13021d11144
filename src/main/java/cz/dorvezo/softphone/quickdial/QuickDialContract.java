/*
 * Holds the storage keys of a quick-dial item and three helper types that move a whole item
 * configuration into and out of a QuickDialItem. Setup is an immutable snapshot built through
 * Builder: getFrom reads one from an item, toBuilder copies it for editing, and applyTo writes it
 * back. applyTo always wipes the item's fields, image file and account links before merging the
 * new values, so anything unset in a Setup ends up empty rather than keeping old data.
 * AssociatedAccount pairs an account id with the scopes it serves, and Image wraps the URI of a
 * stored picture.
 */
package cz.dorvezo.softphone.quickdial;

import android.graphics.Bitmap;
import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import cz.dorvezo.ali.AndroidUtil;
import cz.dorvezo.libsoftphone.Instance;
import cz.dorvezo.libsoftphone.data.AssetRequest;
import cz.dorvezo.libsoftphone.filestorage.FileUtil;
import cz.dorvezo.libsoftphone.mergeable.MergeableNodeAttributes;
import cz.dorvezo.util.Types;

import java.util.HashSet;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;

/**
 * Simple constants used in quickdial storage
 */
public interface QuickDialContract {
	String ID = "id";
	String URI = "uri";
	String DISPLAY_NAME = "displayName";
	String PORTRAIT = "portrait";
	String PORTRAIT_URL = "portraitUrl";
	String PORTRAIT_EXT = "portraitExt";
	String IMPORTED = "imported";

	String INTENT_EXTRA_QUICKDIAL = "quickdial";

	class AssociatedAccount {
		public enum Scope {
			Blf, Calls
		}

		public final String accountId;
		public final Set<Scope> scopes;

		/**
		 * Returns null when no default account is registered; with no scopes, the account is used
		 * for neither BLF nor calls.
		 */
		public static AssociatedAccount getDefault() {
			return getDefault(new Scope[0]);
		}

		public static AssociatedAccount getDefault(Scope... scopes) {
			// Set.of throws IllegalArgumentException on a repeated scope and yields an immutable
			// set.
			return Optional.ofNullable(Instance.Registration.getDefaultAccountId())
					.map(accountId -> new AssociatedAccount(accountId, Set.of(scopes)))
					.orElse(null);
		}

		public AssociatedAccount(@NonNull String accountId, @NonNull Set<Scope> scopes) {
			this.accountId = accountId;
			this.scopes = scopes;
		}

		public boolean hasScope(@NonNull Scope scope) {
			return scopes.contains(scope);
		}
	}

	class Image {
		private final Uri uri;

		@Nullable
		public static Image createFromBitmap(@NonNull Bitmap bitmap) {
			// Saves the bitmap through QuickDialUtil and wraps the URI it returns; returns null when
			// saving yields no URI.
			final Uri uri = QuickDialUtil.saveImage(bitmap);
			if (uri != null)
				return new Image(uri);

			return null;
		}

		@Nullable
		public static Image createFromImageUri(@NonNull Uri imageUri) {
			// Saves a copy of the image referenced by imageUri; returns null when saving yields no
			// URI.
			final Uri uri = QuickDialUtil.saveImage(imageUri);
			if (uri != null)
				return new Image(uri);

			return null;
		}

		private Image(Uri uri) {
			this.uri = uri;
		}

		public Uri getUri() {
			return uri;
		}

		public String getFileName() {
			final String fileName = FileUtil.getFileNameFromUri(AndroidUtil.getContext(), getUri());
			// Falls back to an empty string when no file name can be found for the URI.
			return (fileName != null) ? fileName : "";
		}

		public String getFileId() {
			final String fileName = FileUtil.getFileNameFromUri(AndroidUtil.getContext(), getUri());
			// The file name without its extension; applyTo stores it under PORTRAIT and keeps the
			// extension separately under PORTRAIT_EXT.
			return (fileName != null) ? FileUtil.getFileNameWithoutExtension(fileName) : "";
		}

		public String getFileExtension() {
			return FileUtil.getFileExtension(getUri());
		}
	}

	class Setup {
		public final String uri;
		public final String displayName;
		public final Image image;
		public final AssociatedAccount associatedAccount;
		public final boolean isImported;

		/**
		 * Private, so instances come only from Builder, getFrom or toBuilder.
		 */
		private Setup(String uri, String displayName, Image image, AssociatedAccount associatedAccount, boolean isImported) {
			this.uri = uri;
			this.displayName = displayName;
			this.image = image;
			this.associatedAccount = associatedAccount;
			this.isImported = isImported;
		}

		public static class Builder {
			/**
			 * Text fields default to empty strings and image and account to null; applyTo leaves a
			 * null image or account cleared.
			 */
			private String uri = "";
			private String displayName = "";
			private Image image = null;
			private AssociatedAccount account = null;
			private boolean isImported = false;

			public Builder setUri(String uri) {
				this.uri = uri;
				return this;
			}

			public Builder setDisplayName(String displayName) {
				this.displayName = displayName;
				return this;
			}

			public Builder setImage(Image image) {
				this.image = image;
				return this;
			}

			public Builder setAccount(AssociatedAccount account) {
				this.account = account;
				return this;
			}

			public Builder setImported(boolean isImported) {
				this.isImported = isImported;
				return this;
			}

			public Setup build() {
				return new Setup(uri, displayName, image, account, isImported);
			}
		}

		public void applyTo(@NonNull QuickDialItem item) {
			// Clearing first means a null image or account leaves the item with no portrait or
			// account link, instead of keeping the previous ones.
			clearSetup(item);

			item.mergeValue(URI, uri, MergeableNodeAttributes.gui());
			item.mergeValue(DISPLAY_NAME, displayName, MergeableNodeAttributes.gui());

			if (image != null) {
				item.mergeValue(PORTRAIT, image.getFileId(), MergeableNodeAttributes.gui());
				item.mergeValue(PORTRAIT_EXT, image.getFileExtension(), MergeableNodeAttributes.gui());
			}

			if (associatedAccount != null) {
				item.setAssociatedAccount(associatedAccount.accountId);
				item.useAssociatedAccountForBlf(associatedAccount.hasScope(AssociatedAccount.Scope.Blf));
				item.useAssociatedAccountForCalls(associatedAccount.hasScope(AssociatedAccount.Scope.Calls));
			}

			// The imported flag is stored as text; requireNonNull makes a null result from
			// Types.toString fail right here.
			item.mergeValue(IMPORTED, Objects.requireNonNull(Types.toString(isImported)), MergeableNodeAttributes.gui());
		}

		private void clearSetup(@NonNull QuickDialItem item) {
			// Deletes the item's stored image file through QuickDialUtil before the portrait keys
			// are blanked.
			QuickDialUtil.clearImageFile(item);

			item.useAssociatedAccountForBlf(false);
			item.useAssociatedAccountForCalls(false);
			item.removeAssociatedAccount();

			item.mergeValue(URI, "", MergeableNodeAttributes.gui());
			item.mergeValue(DISPLAY_NAME, "", MergeableNodeAttributes.gui());

			item.mergeValue(PORTRAIT, "", MergeableNodeAttributes.gui());
			// applyTo never writes PORTRAIT_URL back, so any item passed through applyTo ends up
			// with an empty portrait URL.
			item.mergeValue(PORTRAIT_URL, "", MergeableNodeAttributes.gui());
			item.mergeValue(PORTRAIT_EXT, "", MergeableNodeAttributes.gui());

			item.mergeValue(IMPORTED, "", MergeableNodeAttributes.gui());
		}

		public static Setup getFrom(@NonNull QuickDialItem item) {
			return new Builder()
					.setUri(item.getUri())
					.setDisplayName(item.getDisplayName())
					.setImage(getImage(item))
					.setAccount(getAssociatedAccount(item))
					.setImported(item.isImported())
					.build();
		}

		@Nullable
		private static Image getImage(@NonNull QuickDialItem item) {
			// Only a light-variant avatar requested by URL becomes an Image; a missing avatar or
			// any other request type gives null.
			final AssetRequest.RequestType light = (item.getAvatar() != null) ? item.getAvatar().get_light() : null;
			if (light instanceof AssetRequest.UrlAssetRequest) {
				return new Image(Uri.parse(((AssetRequest.UrlAssetRequest) light).get_url()));
			} else {
				return null;
			}
		}

		@Nullable
		private static AssociatedAccount getAssociatedAccount(@NonNull QuickDialItem item) {
			// The stored account id is kept only while it is still among the registered accounts;
			// otherwise null is returned, and applying this snapshot drops the stale link.
			final String[] accountIds = Instance.Registration.getAccounts();
			final String itemAccount = item.getAssociatedAccount();
			for (String accountId : accountIds) {
				if (accountId.equals(itemAccount)) {
					final Set<AssociatedAccount.Scope> scopes = new HashSet<>();
					if (item.usesAssociatedAccountForBlf())
						scopes.add(AssociatedAccount.Scope.Blf);
					if (item.usesAssociatedAccountForCalls())
						scopes.add(AssociatedAccount.Scope.Calls);
					return new AssociatedAccount(accountId, scopes);
				}
			}

			return null;
		}

		public static void clearFor(@NonNull QuickDialItem item) {
			// Builds a snapshot only to reach the instance method clearSetup, which reads nothing
			// from the snapshot itself.
			getFrom(item).clearSetup(item);
		}

		/**
		 * Copies every field, sharing the same Image and AssociatedAccount references, so a single
		 * setter can change one value without touching the original snapshot.
		 */
		public Builder toBuilder() {
			return new Builder()
					.setUri(uri)
					.setDisplayName(displayName)
					.setImage(image)
					.setAccount(associatedAccount)
					.setImported(isImported);
		}

	}
}
