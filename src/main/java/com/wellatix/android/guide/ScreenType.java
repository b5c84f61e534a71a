/*
 * Lists every screen type value as an enum constant.
 */
package com.wellatix.android.guide;

/**
 * The screen types a TravelItem names in its "screentype" field; DisplayController routes by them.
 */
public enum ScreenType {
	/**
	 * Each constant's name is its text, so it must be spelled exactly like the screentype value.
	 * menu_screen_favorit and menu_screen_favorite are separate values, and renaming a constant
	 * changes which value it stands for.
	 */
	cards_list_block, detaillistscreen, menu_screen_1, menu_screen_2, menu_screen_2_date,
	menu_screen_2_simple_route, menu_screen_3, menu_screen_4, menu_screen_5, menu_screen_ar,
	menu_screen_destination_change, menu_screen_destination_change_exists,
	menu_screen_destination_detail, menu_screen_destination_exists, menu_screen_favorit,
	menu_screen_favorite, menu_screen_feedback, menu_screen_hotel, menu_screen_image_zoom,
	menu_screen_impressionen, menu_screen_language, menu_screen_map, menu_screen_map_distance,
	menu_screen_more_destinations, menu_screen_my_guide, menu_screen_my_reisecheckliste,
	menu_screen_nearme, menu_screen_new_item, menu_screen_new_myguide, menu_screen_nl,
	menu_screen_plan, menu_screen_rate, menu_screen_recommend, menu_screen_reisecheckliste,
	menu_screen_routeme_off, menu_screen_scout_off, menu_screen_search, menu_screen_search_formular,
	menu_screen_showing_dictionary, menu_screen_sitemap, menu_screen_slideshow, menu_screen_tour,
	menu_screen_tour_list_route_me, menu_screen_update, menu_screen_user_image, menu_screen_web,
	menu_screen_web_extern, menu_screen_web_intern, menu_screen_web_rb, menu_screen_wetter,
	premium_popup, tabbar_screen_2
}
