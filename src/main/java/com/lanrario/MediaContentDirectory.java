/*
 * Answers the UPnP ContentDirectory browse and search actions from an IMediaLoader. It turns each
 * page of DIDL objects the loader returns into DIDL-Lite XML inside a BrowseResult. browse returns
 * either one object's metadata or one page of a container's children. search first compares the
 * criteria with a few fixed forms (all videos, music or images; all albums; albums of one artist;
 * all artists; audio tracks) and otherwise hands a SearchCriteria built from the raw string to the
 * loader. MediaPage carries a loaded page, its total match count and separate item and container
 * lists, and the loader must be set through setMediaLoader before browsing.
 */
package com.lanrario;

import android.util.Log;

import com.belmenix.upnp.BaseApplication;
import com.belmenix.upnp.mediaserver.IMediaLoader;
import com.belmenix.upnp.support.ParameterSearch;
import com.belmenix.upnp.support.StorageType;

import java.util.LinkedList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.teleal.cling.binding.annotations.UpnpAction;
import org.teleal.cling.binding.annotations.UpnpInputArgument;
import org.teleal.cling.binding.annotations.UpnpOutputArgument;
import org.teleal.cling.model.types.csv.CSV;
import org.teleal.cling.support.contentdirectory.AbstractContentDirectoryService;
import org.teleal.cling.support.contentdirectory.ContentDirectoryErrorCode;
import org.teleal.cling.support.contentdirectory.ContentDirectoryException;
import org.teleal.cling.support.contentdirectory.DIDLParser;
import org.teleal.cling.support.model.BrowseFlag;
import org.teleal.cling.support.model.BrowseResult;
import org.teleal.cling.support.model.DIDLContent;
import org.teleal.cling.support.model.DIDLObject;
import org.teleal.cling.support.model.SortCriterion;
import org.teleal.cling.support.model.container.Container;
import org.teleal.cling.support.model.item.Item;

@SuppressWarnings("unused")
public class MediaContentDirectory extends AbstractContentDirectoryService {

	/**
	 * Set after construction through setMediaLoader; every loading path in browse and search reads
	 * it.
	 */
	private IMediaLoader mediaLoader;

	public void setMediaLoader(IMediaLoader mediaLoader) {
		this.mediaLoader = mediaLoader;
	}

	public MediaContentDirectory() {
		super();
	}


	@Override
	public BrowseResult browse(
	        @UpnpInputArgument(aliases = "ContainerID", name = "ObjectID") String objectID, BrowseFlag browseFlag, 
	        String filter, long firstResult, long maxResults, final SortCriterion[] orderby)
	        throws ContentDirectoryException {


        Log.d("acme.MP3ContentDirectory.browse", "Browser flag "+browseFlag+" filter: "+filter+ "first result: "+firstResult +"max result "+maxResults+ "container id = "+objectID);
		BrowseResult pos = null;
		// The metadata path describes the object itself. It is placed as a container or an item by
		// its runtime type, and anything that is not a Container is cast to Item.
		if (browseFlag == BrowseFlag.METADATA) {
			DIDLContent didl = new DIDLContent();
			DIDLObject o = mediaLoader.loadObject(BaseApplication.getAppContext(),
					objectID);
			if (o instanceof Container) {
				didl.addContainer((Container) o);
			} else {
				didl.addItem((Item) o);
			}
			try {
				// One object is returned and one matched, with update id 0. If XML generation
				// throws, the exception is printed and pos stays null, which is what the method
				// returns.
				pos = new BrowseResult(new DIDLParser().generate(didl), 1L, 1L, 0L);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			// The start time feeds only the timing log at the end of this path.
			long starTime = System.currentTimeMillis();
			try {
		        Log.d("acme.MP3ContentDirectory.browse", "Browser flag "+browseFlag+" filter: "+filter+ "first result: "+firstResult +"max result "+maxResults+ "container id = "+objectID);
				Log.d("TAG", "browse " + SortCriterion.toString(orderby));
				DIDLContent didl = new DIDLContent();
				// returnvalue counts the objects in this page, while totalMatches is the loader's
				// full count. A loader page of 10 objects with totalMatches 45 is reported as 10
				// returned of 45.
				int returnvalue = 0;
				MediaPage casted = null;
				if (mediaLoader != null) {
					MediaPage<DIDLObject> result = mediaLoader.loadContainer(BaseApplication.getAppContext(),
							objectID, firstResult, maxResults);

					if(result.objects != null)
                        Log.d("acme.MP3ContentDirectory", "Load " +result.objects.size() + "items");
					if (result.objects != null) {
						returnvalue = result.objects.size();
					}
					// Objects are split by runtime type: Items go to the item list, and anything
					// else is cast to Container.
					for (DIDLObject o : result.objects) {
						if (o instanceof Item) {
							didl.addItem((Item) o);
						} else {
							didl.addContainer((Container) o);
						}
					}
					casted = result;
				}

				final String xmlOutput = new DIDLParser().generate(didl);
				Log.i("acme.MP3ContentDirectory", xmlOutput);
				pos = new BrowseResult(xmlOutput, returnvalue,
						casted.totalMatches);
				Log.d("acme.time",
						"browse: "
								+ (System.currentTimeMillis() - starTime)
								+ "ms");
			} catch (Exception e) {
				e.printStackTrace();
				// Any exception in this path, XML generation included, reaches the client as
				// CANNOT_PROCESS carrying the exception text.
				throw new ContentDirectoryException(
						ContentDirectoryErrorCode.CANNOT_PROCESS,
						e.toString());
			}
		}
		return pos;
	}
	
	/**
	 * One page of loader results. objects keeps the loaded order, items and containers hold the
	 * same objects split by type, and totalMatches counts every match, not just this page.
	 */
	public static class MediaPage<T extends DIDLObject> {
		LinkedList<T> objects;
		LinkedList<Long> ids;

		/**
		 * setObjects and addObjects keep these two lists in step with objects. An object that is
		 * neither Item nor Container lands only in objects.
		 */
		LinkedList<Item> items = new LinkedList<Item>();
		LinkedList<Container> containers = new LinkedList<Container>();
		long totalMatches;

		public MediaPage() {
		}

		/**
		 * Java picks this overload for a LinkedList argument, and setObjects keeps that very list.
		 * The List overload below copies it first.
		 */
		public MediaPage(LinkedList<T> objects, long totalMatches) {
			setObjects(objects);
			this.totalMatches = totalMatches;
		}

		public MediaPage(List<T> objects, long totalMatches) {
			setObjects(new LinkedList<T>(objects));
			this.totalMatches = totalMatches;
		}

		/**
		 * A fresh empty list is returned when the field is null, so adding to the result does not
		 * change the page.
		 */
		public LinkedList<T> getObjects() {
			if (objects == null) {
				return new LinkedList<T>();
			}
			return objects;
		}

		public LinkedList<Long> getIds() {
			if (ids == null) {
				return new LinkedList<Long>();
			}
			return ids;
		}

		public void setIds(LinkedList<Long> ids) {
			this.ids = ids;
		}

		/**
		 * The type lists are rebuilt from scratch, but objects stores the caller's list itself.
		 * Later changes to that list show in objects but not in items or containers.
		 */
		public void setObjects(LinkedList<T> objects) {
			items.clear();
			containers.clear();

			for (T o : objects) {
				if (o instanceof Item) {
					items.add((Item) o);
				} else if (o instanceof Container) {
					containers.add((Container) o);
				}
			}

			this.objects = objects;
		}

		/**
		 * Unlike setObjects, this appends without clearing, creating any missing list first, so
		 * repeated calls grow all three lists together.
		 */
		public void addObjects(LinkedList<T> objects) {
			if (this.objects == null)
				this.objects = new LinkedList<T>();

			if (this.items == null)
				this.items = new LinkedList<Item>();

			if (this.containers == null)
				this.containers = new LinkedList<Container>();

			for (T o : objects) {
				this.objects.add(o);
				if (o instanceof Item) {
					this.items.add((Item) o);
				} else if (o instanceof Container) {
					this.containers.add((Container) o);
				}
			}

		}

		public LinkedList<Item> getItems() {
			if (items == null) {
				return new LinkedList<Item>();
			}
			return items;
		}

		public LinkedList<Container> getContainers() {
			if (containers == null) {
				return new LinkedList<Container>();
			}
			return containers;
		}

		public long getTotalMatches() {
			return totalMatches;
		}

		public void setTotalMatches(long totalMatches) {
			this.totalMatches = totalMatches;
		}

	}

	@Override
	@UpnpAction(out = @UpnpOutputArgument(name = "SearchCaps"))
	public CSV<String> getSearchCapabilities() {
		Log.d("acme.MP3ContentDirectory", "getSearchCapabilities");
		// Tells clients they may search on class, title and artist; the anonymous subclass only
		// adds a serialVersionUID.
		return new CSV<String>("upnp:class,dc:title,dc:artist") {
			private static final long serialVersionUID = 1L;
		};
	}


	@Override
	public BrowseResult search(
			@UpnpInputArgument(aliases = "ContainerID", name = "ObjectID") String containerId,
			String query, String filter, long startIndex, long maxResults,
			SortCriterion[] orderBy) {
        Log.d("acme.MP3ContentDirectory", "Search: "+query);
        Log.d("acme.MP3ContentDirectory", "in container: "+containerId);
        Log.d("acme.MP3ContentDirectory", "First result: "+startIndex+ " maxresult: "+maxResults);

		// Escaped quotes are turned back into real ones so that criteria sent with entities still
		// equal the literal forms compared below.
		query = query.replaceAll("&quot;", "\"");
		IMediaLoader.MediaType queryType = null;
		// Each of these three forms must equal the whole query, ignoring case only. An extra space
		// or clause sends the query to the contains-based branches below.
		if (query
				.equalsIgnoreCase("upnp:class derivedfrom \"object.item.videoItem\" and @refID exists false")) {
			Log.d("acme.MP3ContentDirectory", "select videoItem");
			queryType = IMediaLoader.MediaType.video;

		} else if (query
				.equalsIgnoreCase("upnp:class derivedfrom \"object.item.audioItem\" and @refID exists false")) {
			Log.d("acme.MP3ContentDirectory", "select musicItem");
			queryType = IMediaLoader.MediaType.music;
		} else if (query
				.equalsIgnoreCase("upnp:class derivedfrom \"object.item.imageItem\" and @refID exists false")) {
			Log.d("acme.MP3ContentDirectory", "select imageItem");
			queryType = IMediaLoader.MediaType.image;
		}

		MediaPage mpg = null;
		int returnvalue = 0;
		String xmlOutput = "";
		// A recognised media type returns here with the loader's page for that type.
		if (queryType != null) {
			Log.d("MSSERVICE", "Invoke method: " + "search()" + " "
					+ "searchCriteria: " + query + " " + "containerID"
					+ containerId);
			DIDLContent didl = new DIDLContent();
			if (mediaLoader != null) {

				mpg = mediaLoader.loadByMediaType(BaseApplication.getAppContext(),
						queryType, startIndex, maxResults);
				for (DIDLObject o : (LinkedList<DIDLObject>) mpg.objects) {
					if (o instanceof Item)
						didl.addItem((Item) o);
					else
						didl.addContainer((Container) o);
				}

				returnvalue = mpg.objects.size();
			}

			try {
				xmlOutput = new DIDLParser().generate(didl);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return new BrowseResult(xmlOutput, returnvalue, mpg.totalMatches);
		} else {
			
			// Both checks lowercase the query, so "musicAlbum" in any case matches the class test.
			if (query
					.toLowerCase()
					.contains("(upnp:class = \"object.container.album.musicalbum\")")) {
				// Without an artist clause, every album is listed by loading the container named
				// "albums".
				if (!query.toLowerCase().contains("upnp:artist =")) {
					Log.d("acme.MP3ContentDirectory", "Get all music albums");
					DIDLContent didl = new DIDLContent();
					
					if (mediaLoader != null) {
						mpg = mediaLoader.loadContainer(BaseApplication.getAppContext(),
								"albums", startIndex, maxResults);

						for (DIDLObject o : (LinkedList<DIDLObject>) mpg.objects) {
							if (o instanceof Item)
								didl.addItem((Item) o);
							else
								didl.addContainer((Container) o);
						}

						returnvalue = mpg.objects.size();
					}

					try {
						xmlOutput = new DIDLParser().generate(didl);
					} catch (Exception e) {
						e.printStackTrace();
					}
					return new BrowseResult(xmlOutput, returnvalue, mpg.totalMatches);
				} else {
					// Splits at each lowercase "and" that lies outside quoted values.
					String [] splits = query.split("and(?=(?:[^\"]*\"[^\"]*\")*[^\"]*$)");
					String artistQuery = null;
					for(String s : splits){
						// This test is case-sensitive, unlike the one above, and needs a quoted
						// value. If no piece matches, control falls through to the general search below.
						if(s.contains("upnp:artist =") && Pattern.compile("\"(.+?)\"").matcher(s).find()){
							artistQuery  = s;
							break;
						}
					}
					if(artistQuery != null){
					    Pattern MY_PATTERN = Pattern.compile("\"(.+?)\"");
				        Matcher m = MY_PATTERN.matcher(artistQuery);		 
						// find() cannot fail here, because the loop above kept only a piece where
						// this pattern already matched.
						m.find();
				        String artist = m.group();
				        Log.d("acme.MP3ContentDirectory", "Get albums of artist: "
								+ artist + " container: " + containerId);

						// group() includes the quotes. A piece holding upnp:artist = " Abba "
						// gives the name Abba after the quotes are removed and the result trimmed.
						String artistName = artist.replaceAll("\"", "");
						artistName = artistName.trim();
						// The loader is asked for music albums, matched on the artist parameter.
						SearchCriteria criteria = new SearchCriteria(
								artistName, StorageType.musicAlbum, false);
						criteria.setSearchParameter(ParameterSearch.artist);
						DIDLContent didl = new DIDLContent();
						
						int returnValue = 0;
						
						if (mediaLoader != null) {
							mpg = mediaLoader.search(
									BaseApplication.getAppContext(), criteria, containerId, startIndex,
									maxResults);
							for (DIDLObject o : (LinkedList<DIDLObject>) mpg.objects) {
								if (o instanceof Item)
									didl.addItem((Item) o);
								else
									didl.addContainer((Container) o);
							}
							returnValue = mpg.objects.size();
						}

						try {
							xmlOutput = new DIDLParser().generate(didl);
						} catch (Exception e) {
							e.printStackTrace();
						}
						return new BrowseResult(xmlOutput, returnValue, mpg.totalMatches);
					}
				}
			}

		else if (query
				.toLowerCase()
				.contains(
						"(upnp:class = \"object.container.person.musicartist\")")) {
			// get all artists
			Log.d("acme.MP3ContentDirectory", "Get all music artist");
			// Artists are listed by loading the container named "artists", with the same paging as
			// the album list.
			DIDLContent didl = new DIDLContent();
			if (mediaLoader != null) {
				mpg = mediaLoader.loadContainer(BaseApplication.getAppContext(),
						"artists", startIndex, maxResults);

				for (DIDLObject o : (LinkedList<DIDLObject>) mpg.objects) {
					if (o instanceof Item)
						didl.addItem((Item) o);
					else
						didl.addContainer((Container) o);
				}

				returnvalue = mpg.objects.size();
			}

			try {
				xmlOutput = new DIDLParser().generate(didl);
			} catch (Exception e) {
				e.printStackTrace();
			}

			return new BrowseResult(xmlOutput, returnvalue, mpg.totalMatches);
		}

		else if (query.toLowerCase().contains(
				"(upnp:class = \"object.item.audioitem\")")
				|| query.toLowerCase()
						.contains(
								"(upnp:class derivedfrom \"object.item.audioitem\")")) {

			// Every audio-track query ends with the single return below, whichever way mpg is
			// loaded.
			if (query.toLowerCase().contains("upnp:artist =")) {
				// get track based on artist
				String[] splits = query.split("and");
				String tmp = null;
				for (String s : splits) {
					if (s.contains("upnp:artist =")) {
						tmp = s;
						break;
					}
				}
				if (tmp != null) {
					Pattern MY_PATTERN = Pattern.compile("\"(.+?)\"");
					Matcher m = MY_PATTERN.matcher(tmp);
					String artist = m.find() ? m.group() : tmp;
					Log.d("acme.MP3ContentDirectory", "Get track for artist: "
							+ artist + " container: " + containerId);

					// The extracted artist is used only in the log; the tracks come from loading
					// containerId as a container.
					mpg = mediaLoader.loadContainer(
							BaseApplication.getAppContext(), containerId,
							startIndex, maxResults);

				}
			} else if (containerId.contains("music:/album")) {
				// A container id holding "music:/album" is loaded directly as that album's track
				// list.
				if (mediaLoader != null) {
					mpg = mediaLoader.loadContainer(BaseApplication.getAppContext(),
							containerId, startIndex, maxResults);
				}
			}

			else {
				// get all tracks
				Log.d("acme.MP3ContentDirectory", "Get all music track");
				// With no artist clause and no album container, all music is listed by media type.
				if (mediaLoader != null) {
					mpg = mediaLoader.loadByMediaType(BaseApplication.getAppContext(),
							IMediaLoader.MediaType.music, startIndex, maxResults);
				}
			}
			DIDLContent didl = new DIDLContent();
			// This null check lets the audio branch return an empty result with zero counts when
			// nothing was loaded.
			if (mpg != null) {
				for (DIDLObject o : (LinkedList<DIDLObject>) mpg.objects) {
					if (o instanceof Item)
						didl.addItem((Item) o);
					else
						didl.addContainer((Container) o);
				}

				returnvalue = mpg.objects.size();
			}

			try {
				xmlOutput = new DIDLParser().generate(didl);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return new BrowseResult(xmlOutput, returnvalue, mpg != null ? mpg.totalMatches : 0);
			}
		}

		// This point is reached by every query not returned above, including an album query whose
		// artist clause has no quoted value.
		SearchCriteria s = null;
        Log.d("acme.SearchTrack", "Load search criteria");
		s = new SearchCriteria(query);
        Log.d("acme.SearchTrack", "Search criteria loaded");

		DIDLContent didl = new DIDLContent();
		
		if (mediaLoader != null) {
	        Log.d("acme.SearchTrack", "Start searching");
			mpg = mediaLoader.search(BaseApplication.getAppContext(), s,
					containerId, startIndex, maxResults);
			// The page size is kept for the log; the returned count below is computed again from
			// the page.
			returnvalue = mpg.objects.size();
	        Log.d("acme.MP3ContentDirectory", "search result size: "+returnvalue );
			

			for (DIDLObject o : (LinkedList<DIDLObject>) mpg.objects) {
				if (o instanceof Item)
					didl.addItem((Item) o);
				else
					didl.addContainer((Container) o);
			}

		}

		try {
			xmlOutput = new DIDLParser().generate(didl);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// With no loader, mpg stays null and both counts fall to zero.
		return new BrowseResult(xmlOutput, mpg != null ? mpg.objects.size() : 0,
				mpg != null ? mpg.totalMatches : 0);
	}


}
