-- Part of the replacement server used by tests and local runs, not the real server.
-- Schema of database.sqlite in the first-run content package: the tables the
-- app reads from the downloaded database and never creates itself. ContentPackage runs this file,
-- then data.sql.
CREATE TABLE android_metadata (locale TEXT);
CREATE TABLE metadata (key TEXT PRIMARY KEY, value TEXT, type TEXT);
CREATE TABLE project (id INTEGER, lang TEXT, name TEXT, framework INTEGER, start_page INTEGER, start_page_2 INTEGER, start_page_3 INTEGER, publish_date INTEGER, prev_publish_date INTEGER, favourite_page INTEGER, event_page INTEGER, event_list_page INTEGER, event_listitem_page INTEGER, search_page INTEGER, help_page INTEGER, default_language TEXT, version INTEGER, collect_gps INTEGER, collect_audio INTEGER, default_timezone TEXT, calendar_page INTEGER, collect_events INTEGER, collect_rss INTEGER, last_media_update_publish_date INTEGER, can_share INTEGER, weight INTEGER, PRIMARY KEY (id, lang));
CREATE TABLE project_param (key TEXT PRIMARY KEY, value TEXT);
CREATE TABLE page_param (content_id INTEGER, key TEXT, value TEXT, PRIMARY KEY (content_id, key));
CREATE TABLE content (id INTEGER, lang TEXT, type INTEGER, content_start TEXT, content_end TEXT, project_id INTEGER, help_id INTEGER, next_page INTEGER, orientation TEXT, template_id INTEGER, audio_id INTEGER, favorite_item_id INTEGER, event_page INTEGER, schematic_map_link_id INTEGER, search TEXT, translated INTEGER, meta TEXT, share_name TEXT, share_link TEXT, rss_link INTEGER, ordering INTEGER, city INTEGER, quiz INTEGER, PRIMARY KEY (id, lang));
CREATE TABLE content_meta (id INTEGER, content_id INTEGER, key TEXT, value TEXT, language TEXT, PRIMARY KEY (content_id, key, language));
CREATE TABLE content_ordering (id INTEGER, project INTEGER, lang TEXT, name TEXT, PRIMARY KEY (id, lang));
CREATE TABLE content_to_content (project_id INTEGER, parent_id INTEGER, child_id INTEGER, weight INTEGER, lang TEXT, ordering INTEGER, PRIMARY KEY (parent_id, child_id, lang, ordering));
CREATE TABLE content_to_category (content INTEGER, category INTEGER, PRIMARY KEY (content, category));
CREATE TABLE content_category (id INTEGER, lang TEXT, name TEXT, category_group INTEGER, icon_path TEXT, PRIMARY KEY (id, lang));
CREATE TABLE content_dynamic_items (content INTEGER, category INTEGER, category_default INTEGER, category_optional INTEGER);
CREATE TABLE content_category_group_to_city (category_group INTEGER, city INTEGER);
CREATE TABLE city (zip_num_key INTEGER PRIMARY KEY, zip_num INTEGER, name TEXT, county TEXT, gps_lat REAL, gps_lng REAL);
CREATE TABLE file (file_id INTEGER, project_id INTEGER, content_id INTEGER, path TEXT, lang TEXT, downloaded INTEGER, PRIMARY KEY (file_id, project_id, lang));
CREATE TABLE gps_categories (gps_category_id INTEGER, project_id INTEGER, lang TEXT, name TEXT, icon INTEGER, icon_path TEXT, PRIMARY KEY (gps_category_id, lang));
CREATE TABLE gps_coordinates (gps_coordinate_id INTEGER, content_id INTEGER, gps_lat REAL, gps_lng REAL, gps_category_id INTEGER, project_id INTEGER, lang TEXT, title TEXT, description TEXT, type INTEGER, info_bubble INTEGER, PRIMARY KEY (gps_coordinate_id, lang));
CREATE TABLE walk_item (walk_item_id INTEGER, lang TEXT, project_id INTEGER, content_id INTEGER, gps_category_id INTEGER, title TEXT, description TEXT, url TEXT, gps_lat REAL, gps_lng REAL, weight INTEGER, PRIMARY KEY (walk_item_id, lang));
CREATE TABLE favourite (content_id INTEGER, project_id INTEGER, PRIMARY KEY (content_id, project_id));
CREATE TABLE events (event_id INTEGER, lang TEXT, project_id INTEGER, content_id INTEGER, gps_coordinate_id INTEGER, title TEXT, location TEXT, listimage_id INTEGER, pageimage_id INTEGER, description TEXT, url TEXT, timezone TEXT, lat REAL, lng REAL, page_category INTEGER, PRIMARY KEY (event_id, lang));
CREATE TABLE event_instances (event_instance_id INTEGER PRIMARY KEY, event_id TEXT, calendar_id TEXT, event_lang TEXT, start INTEGER, end INTEGER, all_day INTEGER, selected INTEGER, deleted INTEGER, sync INTEGER, occasions TEXT);
CREATE TABLE nativeEvent (id TEXT PRIMARY KEY NOT NULL, name TEXT, type INTEGER, language TEXT, locationName TEXT, locationDescription TEXT, shortDescription TEXT, longDescription TEXT, dateFrom NUMBER, dateTo NUMBER, dateDescription TEXT, city TEXT, thumbnail TEXT, params TEXT, emails TEXT, links TEXT, phones TEXT, youtubeUrls TEXT, contributors TEXT, organizers TEXT, images TEXT, parentId TEXT, parentName TEXT, locationId INTEGER, postcode TEXT, address TEXT, latitude DOUBLE, longitude DOUBLE, homepageUrl TEXT, facebookUrl TEXT, googlePlusUrl TEXT, twitterUrl TEXT, pinterestUrl TEXT, instagramUrl TEXT, slug TEXT, contestUrl TEXT);
CREATE TABLE rss_feeds (rss_feed_id INTEGER, project_id INTEGER, lang TEXT, title TEXT, url TEXT, type INTEGER, PRIMARY KEY (rss_feed_id, lang));
CREATE TABLE poi (poi_id INTEGER, lang TEXT, project_id INTEGER, gps_category_id INTEGER, title TEXT, description TEXT, gps_lat REAL, gps_lng REAL, PRIMARY KEY (poi_id, lang));
CREATE TABLE quiz_question (id INTEGER, quiz_id INTEGER, lang TEXT, question TEXT, correct_answer TEXT, answer1 TEXT, answer2 TEXT, answer3 TEXT, answer4 TEXT, PRIMARY KEY (id, lang));
CREATE TABLE schematic_map_links (schematic_map_link_id INTEGER, type INTEGER, name TEXT, project_id INTEGER, lang TEXT, content_id INTEGER, image_id INTEGER, coord_x INTEGER, coord_y INTEGER, map_id INTEGER, PRIMARY KEY (schematic_map_link_id, lang));
CREATE INDEX events_idx1 ON events (event_id, lang);
CREATE INDEX events_idx2 ON events (content_id);
CREATE INDEX events_idx3 ON events (content_id, lang);
CREATE INDEX events_idx4 ON events (event_id, lang, content_id, page_category);
CREATE INDEX events_idx5 ON events (content_id, lang, page_category);
CREATE INDEX event_instances_idx1 ON event_instances (event_id);
CREATE INDEX event_instances_idx2 ON event_instances (start);
