// Stand-in for the UPnP library (org.teleal.cling) that this project imports: the DIDL-Lite object (item or container) with its properties.
package org.teleal.cling.support.model;

import java.io.Serializable;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;

public abstract class DIDLObject implements Serializable {

	/** A property element; the name is qualified by its DIDL-Lite prefix (upnp:, dc:, dlna:). */
	public static abstract class Property<V> implements Serializable {

		private final V value;
		private final String descriptorName;
		private final List<Property<DIDLAttribute>> attributes = new ArrayList<Property<DIDLAttribute>>();

		protected Property(V value, String descriptorName) {
			this.value = value;
			this.descriptorName = descriptorName;
		}

		public V getValue() {
			return value;
		}

		public String getDescriptorName() {
			return descriptorName;
		}

		public void addAttribute(Property<DIDLAttribute> attribute) {
			attributes.add(attribute);
		}

		public List<Property<DIDLAttribute>> getAttributes() {
			return attributes;
		}

		public static class UPNP {

			public static class ALBUM extends Property<String> {
				public ALBUM(String value) {
					super(value, "upnp:album");
				}
			}

			public static class ARTIST extends Property<PersonWithRole> {
				public ARTIST(PersonWithRole value) {
					super(value, "upnp:artist");
				}
			}

			public static class ALBUM_ART_URI extends Property<URI> {
				public ALBUM_ART_URI(URI value) {
					super(value, "upnp:albumArtURI");
				}
			}

			public static class GENRE extends Property<String> {
				public GENRE(String value) {
					super(value, "upnp:genre");
				}
			}

			public static class ORIGINAL_TRACK_NUMBER extends Property<Integer> {
				public ORIGINAL_TRACK_NUMBER(Integer value) {
					super(value, "upnp:originalTrackNumber");
				}
			}

			public static class STORAGE_USED extends Property<Long> {
				public STORAGE_USED(Long value) {
					super(value, "upnp:storageUsed");
				}
			}
		}

		public static class DC {

			public static class DATE extends Property<String> {
				public DATE(String value) {
					super(value, "dc:date");
				}
			}
		}

		public static class DLNA {

			public static class PROFILE_ID extends Property<DIDLAttribute> {
				public PROFILE_ID(DIDLAttribute value) {
					super(value, "dlna:profileID");
				}
			}
		}
	}

	/** upnp:class, e.g. "object.item.audioItem.musicTrack". */
	public static class Class implements Serializable {

		private final String value;

		public Class(String value) {
			this.value = value;
		}

		public String getValue() {
			return value;
		}
	}

	private String id, parentID, title, creator;
	private boolean restricted = true;
	private Class clazz;
	private List<Property> properties = new ArrayList<Property>();
	private List<Res> resources = new ArrayList<Res>();
	private List<DescMeta> descMetadata = new ArrayList<DescMeta>();

	public DIDLObject() {
	}

	public DIDLObject(DIDLObject other) {
		this(other.id, other.parentID, other.title, other.creator, other.clazz);
		restricted = other.restricted;
		properties.addAll(other.properties);
		resources.addAll(other.resources);
		descMetadata.addAll(other.descMetadata);
	}

	public DIDLObject(String id, String parentID, String title, String creator, Class clazz, Res... resources) {
		this.id = id;
		this.parentID = parentID;
		this.title = title;
		this.creator = creator;
		this.clazz = clazz;
		for (Res r : resources == null ? new Res[0] : resources)
			if (r != null)
				this.resources.add(r);
	}

	public String getId() {
		return id;
	}

	public DIDLObject setId(String id) {
		this.id = id;
		return this;
	}

	public String getParentID() {
		return parentID;
	}

	public DIDLObject setParentID(String parentID) {
		this.parentID = parentID;
		return this;
	}

	public String getTitle() {
		return title;
	}

	public DIDLObject setTitle(String title) {
		this.title = title;
		return this;
	}

	public String getCreator() {
		return creator;
	}

	public DIDLObject setCreator(String creator) {
		this.creator = creator;
		return this;
	}

	public boolean isRestricted() {
		return restricted;
	}

	public DIDLObject setRestricted(boolean restricted) {
		this.restricted = restricted;
		return this;
	}

	public Class getClazz() {
		return clazz;
	}

	public DIDLObject setClazz(Class clazz) {
		this.clazz = clazz;
		return this;
	}

	public List<Property> getProperties() {
		return properties;
	}

	public DIDLObject addProperty(Property property) {
		properties.add(property);
		return this;
	}

	/** Drops the properties of the given type, then adds the new ones. */
	protected DIDLObject replaceProperties(java.lang.Class<? extends Property> type, Property... replacements) {
		for (int i = properties.size() - 1; i >= 0; i--)
			if (type.isInstance(properties.get(i)))
				properties.remove(i);
		for (Property p : replacements)
			properties.add(p);
		return this;
	}

	@SuppressWarnings("unchecked")
	public <V> Property<V>[] getProperties(java.lang.Class<? extends Property<V>> type) {
		List<Property<V>> found = new ArrayList<Property<V>>();
		for (Property p : properties)
			if (type.isInstance(p))
				found.add(p);
		return found.toArray(new Property[found.size()]);
	}

	public <V> Property<V> getFirstProperty(java.lang.Class<? extends Property<V>> type) {
		Property<V>[] found = getProperties(type);
		return found.length > 0 ? found[0] : null;
	}

	public List<Res> getResources() {
		return resources;
	}

	public DIDLObject addResource(Res resource) {
		resources.add(resource);
		return this;
	}

	public List<DescMeta> getDescMetadata() {
		return descMetadata;
	}

	public DIDLObject addDescMetadata(DescMeta<?> desc) {
		descMetadata.add(desc);
		return this;
	}

	@Override
	public boolean equals(Object o) {
		return this == o || o instanceof DIDLObject && id != null && id.equals(((DIDLObject) o).id);
	}

	@Override
	public int hashCode() {
		return id == null ? 0 : id.hashCode();
	}
}
